/*
 * Builds a focusable square button from an inflated layout that holds an icon image and a text
 * label, and draws a padded normal background behind them while the focus library draws the
 * focused frame. Callers supply text, colours and icon pairs through the setters, which apply the
 * look for the current focus state at once. After that, onFocusChanged switches colour, weight,
 * alpha and icon between the normal and focused sets, unless setFocusChange(false) has turned this
 * off. Text colours start from resource values in initView, and a zero colour passed to setBtnText
 * keeps the current one.
 */
package com.app.basic.star.home.view.starFollowButtonView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

/**
 * 带焦点聚焦显示切换图标和文字的按钮
 */
public class StarFollowButtonView extends FocusRelativeLayout {
    /**
     * Minimum size in unscaled units; setupFocus passes both through ScaleUtil.scale before
     * applying them.
     */
    private static final int BUTTON_WIDTH = 174;
    private static final int BUTTON_HEIGHT = 174;

    private NetFocusImageView iconView; //图标
    private FocusTextView textView; //文字

    /**
     * Reused by each dispatchDraw call, so drawing allocates no new Rect per frame.
     */
    private Rect backgroundBounds = new Rect();
    // icon
    private Drawable normalIcon;
    /**
     * Both icons stay null until setBtnIcons(Drawable, Drawable) is called, so a focus change
     * before that passes null to setBtnIcon.
     */
    private Drawable focusedIcon;
    /**
     * Defaults come from the white_60 and white resources in initView; setBtnText replaces them
     * only with non-zero values.
     */
    private int normalTextColor;
    private int focusedTextColor;
    /**
     * Drawn by dispatchDraw on every frame, whatever the focus state.
     */
    private Drawable normalBackground;

    /**
     * When false, onFocusChanged leaves the text and icon styling as it is.
     */
    private boolean focusChangeEnabled = true;


    public StarFollowButtonView(Context context) {
        super(context);
        initView();
    }

    public StarFollowButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StarFollowButtonView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        setClipChildren(false);
        this.setFocusable(true);
        // Inflating with attach set to true puts the layout's views under this view, so the
        // findViewById calls below can find the icon and text children that the setters and
        // onFocusChanged use.
        ResManager.getInstance().inflate(R.layout.star_follow_button_view, this, true);
        iconView = findViewById(R.id.star_follow_button_btn_icon);
        textView = findViewById(R.id.star_follow_button_btn_text);

        normalTextColor = ResManager.getInstance().getColor(R.color.white_60);
        focusedTextColor = ResManager.getInstance().getColor(R.color.white);

        setupFocus();
    }

    /**
     * 设置焦点
     */
    private void setupFocus() {
        // mFocusParams is an inherited field; it is filled here and passed to setFocusParams
        // together with the focused button drawable.
        mFocusParams = new FocusParams(1.1f, 1.1f, 0f, 1f);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.custom_button_btn_focused));
        mFocusParams.setFocusDrawable(focusDrawable);
        this.setFocusParams(mFocusParams);
        // Uses the same 16, 5, 16, 36 offsets as the normal background in dispatchDraw, so the
        // focused and normal backgrounds line up.
        this.setFocusPadding(16, 5, 16, 36);
        this.setDrawFocusAboveContent(false);

        normalBackground = ResManager.getInstance().getDrawable(R.drawable.custom_button_btn_normal);
        setMinimumWidth(ScaleUtil.scale(BUTTON_WIDTH));
        setMinimumHeight(ScaleUtil.scale(BUTTON_HEIGHT));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The normal background is drawn before the children, so the icon and text lie on top of it.
        // Extends 16 left/right, 5 up and 36 down (all scaled) past the view; with a 174x174
        // button this gives a 206x215 area before scaling.
        backgroundBounds.left = ScaleUtil.scale(-16);
        backgroundBounds.right = getWidth() + ScaleUtil.scale(16);
        backgroundBounds.top = ScaleUtil.scale(-5);
        backgroundBounds.bottom = getHeight() + ScaleUtil.scale(36);
        normalBackground.setBounds(backgroundBounds);
        normalBackground.draw(canvas);
        // Children are drawn after the background, so they appear over it.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The base focus handling runs first, and then the text and icon styling is changed.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (focusChangeEnabled) {
            // Focused gives full colour, bold, alpha 1.0 and focusedIcon; unfocused gives the
            // normal colour, regular weight, alpha 0.6 and normalIcon.
            if (focused) {
                textView.setTextColor(focusedTextColor);
                textView.setTypeface(null, Typeface.BOLD);
                iconView.setAlpha(1.0f);
                setBtnIcon(focusedIcon);
            } else {
                textView.setTextColor(normalTextColor);
                textView.setTypeface(null, Typeface.NORMAL);
                iconView.setAlpha(0.6f);
                setBtnIcon(normalIcon);
            }
        }
    }

    /**
     * 设置焦点是否要切换颜色
     *
     * @param enabled
     */
    public void setFocusChange(boolean enabled) {
        // Only affects later focus changes; the styling already shown stays as it is.
        this.focusChangeEnabled = enabled;
    }

    /**
     * 设置按钮文字
     *
     * @param text 文字内容
     */
    public void setBtnText(String text) {
        // Passing zero for both colours keeps the current ones, so only the text changes.
        setBtnText(text, 0, 0);
    }

    /**
     * 设置按钮文字
     *
     * @param text             文字内容
     * @param normalTextColor  未选中颜色
     * @param focusedTextColor 选中颜色
     */
    public void setBtnText(String text, int normalTextColor, int focusedTextColor) {
        // Zero means "keep current", so the colour value 0 (fully transparent) can't be set
        // through this method.
        if (normalTextColor != 0) {
            this.normalTextColor = normalTextColor;
        }
        if (focusedTextColor != 0) {
            this.focusedTextColor = focusedTextColor;
        }

        //更新UI
        if (isFocused()) {
            textView.setTextColor(this.focusedTextColor);
        } else {
            textView.setTextColor(this.normalTextColor);
        }
        textView.setText(text);
    }

    /**
     * 设置按钮图标资源
     *
     * @param normalIcon  未选中图标
     * @param focusedIcon 选中图标
     */
    public void setBtnIcons(Drawable normalIcon, Drawable focusedIcon) {
        this.normalIcon = normalIcon;
        this.focusedIcon = focusedIcon;

        //更新UI
        if (this.normalIcon == null && this.focusedIcon == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            if (isFocused()) {
                setBtnIcon(focusedIcon);
            } else {
                setBtnIcon(normalIcon);
            }
        }
    }

    /**
     * Loads the icon from a URL with scaled padding of 8, using common_default_item_logo for all
     * three fallback drawables. It does not set normalIcon or focusedIcon, so the next focus
     * change replaces the loaded image with those drawables unless focus changes are turned off.
     */
    public void setBtnIcons(String url) {
        iconView.displayImageWithPadding(url, ScaleUtil.scale(8), R.drawable.common_default_item_logo,
                R.drawable.common_default_item_logo, R.drawable.common_default_item_logo);
    }

    /**
     * 设置按钮图标
     *
     * @param icon
     */
    public void setBtnIcon(Drawable icon) {
        // Sets only the image shown; normalIcon and focusedIcon stay the same, so the image lasts
        // only until the next focus change or setBtnIcons call.
        iconView.setImageDrawable(icon);
    }

}
