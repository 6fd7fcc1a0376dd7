/*
 * A focusable button inflated from a layout with an icon and a text label. While unfocused, it
 * paints focusBackground behind its children. On focus it switches the label to bold white and the
 * icon to focusedIcon. When focus leaves, it goes back to white_80, showing selectedIcon or
 * normalIcon depending on isSelected. Focus effect settings reach the superclass only through
 * setFocusParams or setDefaultFocusParams, which store the background, effect drawable and padding
 * and then call applyFocusParams.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.plugin.res.ResManager;

@SuppressWarnings("unused")
public class FocusImageButton extends FocusRelativeLayout {

    private FocusTextView textView;
    Drawable normalIcon;
    Drawable focusedIcon;
    Drawable selectedIcon;
    private FocusImageView iconView;
    private FocusLinearLayout centerLayout;

    /**
     * Holds the latest onFocusChanged result; dispatchDraw uses it to decide whether to paint the
     * normal background.
     */
    private boolean focused;

    private Drawable focusBackground;

    private FocusDrawable focusEffectDrawable;

    private Rect drawBounds = new Rect();
    
    /**
     * Handed to setFocusPadding by applyFocusParams, and replaced by the padding passed to
     * setFocusParams.
     */
    private Rect focusPadding = new Rect(16, 6, 16, 36);
    
    private static final int PADDING_LEFT = 16;
    private static final int PADDING_TOP = 6;
    private static final int PADDING_BOTTOM = 36;
    private static final int PADDING_RIGHT = 16;

    private static final int ICON_WIDTH = ScaleUtil.scale(182);

    public FocusImageButton(Context context) {
        super(context);
        initViews();
    }

    public FocusImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FocusImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setClipChildren(false);
        setFocusable(true);

        ResManager.getInstance().inflate(R.layout.focus_icon_button, this, true);
        textView = (FocusTextView) findViewById(R.id.focus_custom_button_btn_text);
        iconView = (FocusImageView) findViewById(R.id.focus_custom_button_btn_icon);
        centerLayout = (FocusLinearLayout) findViewById(R.id.focus_custom_button_center_layout);
        // Default drawables, reused by setDefaultFocusParams. Nothing is applied to the focus
        // system until one of the setFocusParams methods runs.
        focusEffectDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.def_btn_focused_bg));
        focusBackground = ResManager.getInstance().getDrawable(R.drawable.btn_movie_collection_normal_bg);
    }

    private void applyFocusParams() {
        // Creates a new FocusParams on each call with fixed values and attaches the current effect
        // drawable. It then applies it together with focusPadding and passes false to
        // setDrawFocusAboveContent.
        mFocusParams = new FocusParams(1.1f, 1.1f, 0f, 1.0f);
        mFocusParams.setFocusDrawable(this.focusEffectDrawable);
        setFocusParams(mFocusParams);
        setFocusPadding(this.focusPadding);
        setDrawFocusAboveContent(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // As in FocusDrawRelativeLayout, the normal background is drawn before the children, so it
        // stays behind them. focusBackground must be non-null.
        if (!focused) {
            // Each edge is pushed out by the scaled getPaddingRect value on that side, so a side
            // value of 16 moves that edge ScaleUtil.scale(16) pixels beyond the view.
            drawBounds.left = 0 - ScaleUtil.scale(getPaddingRect().left);
            drawBounds.right = getWidth() + ScaleUtil.scale(getPaddingRect().right);
            drawBounds.top = 0 - ScaleUtil.scale(getPaddingRect().top);
            drawBounds.bottom = getHeight() + ScaleUtil.scale(getPaddingRect().bottom);
            focusBackground.setBounds(drawBounds);
            focusBackground.draw(canvas);
        }

        super.dispatchDraw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        focused = gainFocus;
        if (gainFocus) {
            textView.setTextColor(ResManager.getInstance().getColor(R.color.white));
            textView.setTypeface(null, Typeface.BOLD);
            setBtnIcon(focusedIcon);
        } else {
            textView.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
            textView.setTypeface(null, Typeface.NORMAL);
            // Selection is checked only when focus leaves, so a focused button shows focusedIcon
            // whether or not it is selected.
            if (isSelected()) {
                setBtnIcon(selectedIcon);
            } else {
                setBtnIcon(normalIcon);
            }
        }
    }

    public void setDefaultFocusParams() {
        setFocusParams(focusBackground, focusEffectDrawable, focusPadding);
    }

    /**
     * 设置焦点参数
     */
    public void setFocusParams(Drawable focusBackground, FocusDrawable focusEffectDrawable,
            Rect padding) {
        this.focusBackground = focusBackground;
        this.focusEffectDrawable = focusEffectDrawable;
        this.focusPadding = padding;
        applyFocusParams();
    }

    public void setBtnIcons(Drawable normal, Drawable focused, Drawable selected) {
        this.normalIcon = normal;
        this.focusedIcon = focused;
        this.selectedIcon = selected;

        // The icon view is hidden only when both the normal and focused icons are null. A null
        // selected icon alone leaves the view visible but empty while the button is selected and
        // unfocused.
        if (normalIcon == null && focusedIcon == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            // Applies the icon for the current state right away, with focus taking priority over
            // selection, as onFocusChanged does later.
            if (isFocused()) {
                setBtnIcon(focused);

            } else if (isSelected()) {
                setBtnIcon(selected);
            } else {
                setBtnIcon(normal);
            }
        }
    }

    public void setBtnIcons(Drawable normal, Drawable focused) {
        // No selected icon is given, so a selected button that is not focused shows no icon.
        setBtnIcons(normal, focused, null);
    }

    public void setBtnText(String probleText) {
        textView.setText(probleText);
    }

    public CharSequence getBtnText() {
        return textView.getText();
    }

    private void setBtnIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

}
