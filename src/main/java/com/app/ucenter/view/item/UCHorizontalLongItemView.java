/*
 * Draws a long list row for the user center with a title, an optional status text and a right
 * arrow, inflated from view_uc_homepage_time_manage_item_view. init resolves the white_60 and
 * white colors once into fields. The overridden onFocusChanged uses those colors to switch both
 * texts between their normal and focused styles and swaps the arrow drawable. Callers set the
 * title with setData and reveal the status text with setContentStatusData.
 */
package com.app.ucenter.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

/**
 * 用户中心长条形布局
 */
public class UCHorizontalLongItemView extends FocusRelativeLayout {

    private FocusTextView titleText;
    private FocusTextView contentText;
    private FocusImageView arrowImage;

    /**
     * Unfocused and focused text colors, read once in init so focus changes don't look them up
     * again.
     */
    private int normalColor;
    private int focusColor;

    public UCHorizontalLongItemView(Context context) {
        super(context);
        init();
    }

    public UCHorizontalLongItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public UCHorizontalLongItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Child clipping is off so children can draw beyond this row's bounds. The arrow starts with
     * the normal drawable, matching the unfocused branch of onFocusChanged.
     */
    private void init() {
        this.setClipChildren(false);
        ResManager.getInstance().inflate(R.layout.view_uc_homepage_time_manage_item_view, this, true);
        titleText = findViewById(R.id.user_center_title);
        contentText = findViewById(R.id.user_center_content_tips);
        arrowImage = findViewById(R.id.user_center_arrow_img);
        arrowImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.list_arrow_right_normal));

        // The row itself takes focus, using set_list_bg_focused as its focus drawable. Its
        // raw-pixel padding of 30/18/30/54 is larger than the button items' 26/16/26/48.
        setFocusable(true);
        setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.set_list_bg_normal));

        FocusParams focusParams = new FocusParams(1.1f, 1.1f, 0f, 1f);
        FocusDrawable lf = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.set_list_bg_focused));
        focusParams.setFocusDrawable(lf);
        setOverlayRoundedConnerRadius(ScaleUtil.scale(8));
        setFocusPadding(new Rect(30, 18, 30, 54));
        setFocusParams(focusParams);

        setDrawFocusAboveContent(false);

        normalColor = ResManager.getInstance().getColor(R.color.white_60);
        focusColor = ResManager.getInstance().getColor(R.color.white);
    }

    /**
     * A null or empty title is ignored, keeping whatever text the layout or an earlier call set.
     */
    public void setData(String titleStr) {
        if (!TextUtils.isEmpty(titleStr)) {
            titleText.setText(titleStr);
        }
    }

    /**
     * Makes the status text visible on every call and sets it as given. Nothing in this class
     * hides it again, so once shown it stays visible.
     */
    public void setContentStatusData(String contentStr) {
        contentText.setVisibility(VISIBLE);
        contentText.setText(contentStr);
    }

    @Override
    public boolean canInside() {
        return true;
    }

    /**
     * super runs first so the base focus handling happens before the restyling. Both texts are
     * restyled on every change, even while the status text is hidden, so its style is already
     * correct when it later becomes visible.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        TextPaint title = titleText.getPaint();
        TextPaint content = contentText.getPaint();

        if (gainFocus) {
            titleText.setTextColor(focusColor);
            title.setFakeBoldText(true);
            titleText.setShadowLayer(1, 0, 4, ResManager.getInstance().getColor(R.color.black_10));

            contentText.setTextColor(focusColor);
            content.setFakeBoldText(true);
            contentText.setShadowLayer(1, 0, 4, ResManager.getInstance().getColor(R.color.black_10));

            // The arrow changes by swapping drawables, not by tinting: list_arrow_right_focused on
            // gain and list_arrow_right_normal on loss.
            arrowImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.list_arrow_right_focused));
        } else {
            titleText.setTextColor(normalColor);
            title.setFakeBoldText(false);
            titleText.setShadowLayer(0, 0, 4, ResManager.getInstance().getColor(R.color.black_10));

            contentText.setTextColor(normalColor);
            content.setFakeBoldText(false);
            contentText.setShadowLayer(0, 0, 4, ResManager.getInstance().getColor(R.color.black_10));

            arrowImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.list_arrow_right_normal));
        }

    }

}
