/*
 * A focusable button with an icon and a text label inflated from detail_button_view, drawing a
 * normal-state frame drawable over its children in dispatchDraw and a separate focus drawable
 * through the focus params. onFocusChanged swaps label color, weight, icon alpha and icon between
 * normal and focused values. setBtnText and setBtnIcons store new values and apply whichever
 * matches the current focus state, so they may be called before or after focus changes. It also
 * reports preview lengths through PreviewProvider.
 */
package com.app.basic.detail.module.detailInfo.baseInfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class DetailButtonView extends FocusRelativeLayout implements PreviewProvider{
    private Drawable normalIcon;
    private Drawable focusedIcon;

    private Drawable frameDrawable;
    private FocusRelativeLayout centerLayout;
    /**
     * Starts at 0.6 alpha and is fully opaque only while the button is focused.
     */
    private NetFocusImageView iconView;
    private FocusTextView textView;

    private int normalTextColor;
    private int focusedTextColor;
    public DetailButtonView(Context context) {
        super(context);
        initViews();
    }

    public DetailButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DetailButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
       ResManager.getInstance().inflate(R.layout.detail_button_view, this, true);
        
        centerLayout = (FocusRelativeLayout) findViewById(R.id.detail_button_center_layout);
        
        iconView = (NetFocusImageView) findViewById(R.id.detail_button_btn_icon);
        iconView.setAlpha(0.6f);

        textView = (FocusTextView) findViewById(R.id.detail_button_btn_text);

        normalTextColor = ResManager.getInstance().getColor(R.color.white_80);
        focusedTextColor = ResManager.getInstance().getColor(R.color.white);
        
        initFocus();
    }
    
    private void initFocus() {
        setFocusable(true);

        setDrawFocusAboveContent(false);

        mFocusParams = new FocusParams(1.1f, 1.1f, 0f, 1f);

        FocusDrawable fRes = new FocusDrawable(
                ResManager.getInstance().getDrawable(R.drawable.btn_video_detial_focused));
        mFocusParams.setFocusDrawable(fRes);

        setFocusParams(mFocusParams);
        setFocusPadding(16, 5, 16, 36);

        frameDrawable = ResManager.getInstance().getDrawable(R.drawable.btn_video_detial_normal);
    }
    private Rect bounds = new Rect();
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The frame's bounds extend past each edge of the view by the scaled values from
        // getPaddingRect, and it is drawn after the children so it sits above them; bounds is a
        // reused field, so no Rect is created per draw.
        bounds.left = 0 - ScaleUtil.scale(getPaddingRect().left);
        bounds.right = getWidth() + ScaleUtil.scale(getPaddingRect().right);
        bounds.top = 0 - ScaleUtil.scale(getPaddingRect().top);
        bounds.bottom = getHeight() + ScaleUtil.scale(getPaddingRect().bottom);
        frameDrawable.setBounds(bounds);
        frameDrawable.draw(canvas);
    }
    
    @Override
    protected void onFocusChanged(boolean hasFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
        if (hasFocus) {
            textView.setTextColor(focusedTextColor);
            textView.setTypeface(null, Typeface.BOLD);
            iconView.setAlpha(1f);
            setBtnIcon(focusedIcon);
        } else {
            textView.setTextColor(normalTextColor);
            textView.setTypeface(null, Typeface.NORMAL);
            iconView.setAlpha(0.6f);
            setBtnIcon(normalIcon);
        }
    }
    
    public void setBtnText(String text) {
        setBtnText(text, 0, 0);
    }

    /**
     * A color argument of 0 keeps the stored color, so 0 (fully transparent black) cannot be
     * chosen here; the one-argument overload passes 0 for both to keep the current colors.
     */
    public void setBtnText(String text, int _normalTextColor, int _focusedTextColor) {
        if (_normalTextColor != 0) {
            this.normalTextColor = _normalTextColor;
        }
        if (_focusedTextColor != 0) {
            this.focusedTextColor = _focusedTextColor;
        }
        // Applies the color for the current focus state at once, since onFocusChanged only runs on
        // the next focus change.
        if(isFocused()){
            textView.setTextColor(focusedTextColor);
        }else{
            textView.setTextColor(normalTextColor);
        }
        
        textView.setText(text);
    }
    public String getBtnText(){
        CharSequence btnText = textView.getText();
        return btnText == null ? "" : btnText.toString();
    }
    
    public void setBtnIcons(@DrawableRes int normalDrawable, @DrawableRes int focusedDrawable) {
        setBtnIcons(ResManager.getInstance().getDrawable(normalDrawable), ResManager.getInstance().getDrawable(focusedDrawable));
    }

    public void setBtnIcons(Drawable normalDrawable, Drawable focusedDrawable) {
        this.normalIcon = normalDrawable;
        this.focusedIcon = focusedDrawable;
        // The icon is hidden only when both drawables are null; if just one is null the icon stays
        // visible and is given a null drawable in that state.
        if (normalIcon == null && focusedIcon == null) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            if (isFocused()) {
                setBtnIcon(focusedDrawable);
            } else {
                setBtnIcon(normalDrawable);
            }
        }
    }

    private void setBtnIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    @Override
    public int getPreviewTopLength() {
        return ScaleUtil.scale(1080);
    }

    @Override
    public int getPreviewBottomLength() {
        return 0;
    }

    @Override
    public int getPreviewLeftLength() {
        return 0;
    }

    @Override
    public int getPreviewRightLength() {
        return 0;
    }
}
