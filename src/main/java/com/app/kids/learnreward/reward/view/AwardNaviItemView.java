/*
 * Draws one tab of a navigation bar: a text label inflated from a layout, with a focus frame and a
 * separate selected state. Focus changes restyle the label, which is white, bold and shadowed when
 * focused and dimmer, normal weight and unshadowed when not. setSelectedStatus and
 * clearSelectedStatus toggle a flag. dispatchDraw reads that flag to paint a selected background
 * behind the children, but only while the tab does not hold focus.
 */
package com.app.kids.learnreward.reward.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.app.kids.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.resource.ColorPalette;
import com.plugin.res.ResManager;

/**
 * Description 导航
 */
public class AwardNaviItemView extends FocusRelativeLayout {


    private FocusTextView tabTextView;
    /**
     * Changed only by setSelectedStatus and clearSelectedStatus, and read by dispatchDraw.
     */
    private boolean selected;
    protected Drawable selectedBackground;

    private Rect bgPadding;//选中背景的外扩边距
    private Rect drawBounds = new Rect();//选中背景的绘制区域

    public AwardNaviItemView(Context context) {
        super(context);
        this.selected = false;
        initView();
    }

    public AwardNaviItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.selected = false;
        initView();
    }

    public AwardNaviItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.selected = false;
        initView();
    }

    private void initView() {
        ResManager resManager = ResManager.getInstance();
        resManager.inflate(R.layout.view_award_navi_item, this, true);
        tabTextView = (FocusTextView) findViewById(R.id.award_navi_item_tab_view);
        // Scale factors of 1 keep the tab at its own size when focused, and the focus drawable
        // serves as the frame.
        setFocusParams(new FocusParams(1f, 1f, 0, 1f, new FocusDrawable(resManager.getDrawable(R.drawable.btn_exit_focused))));


        setFocusPadding(24, 12, 24, 48);
        setFocusable(true);
        setDrawFocusAboveContent(false);

        selectedBackground = resManager.getDrawable(R.drawable.navi_function_selected);
        // All four insets are 0, so the selected background covers exactly the view's own bounds.
        bgPadding = new Rect(ScaleUtil.scale(0), ScaleUtil.scale(0), ScaleUtil.scale(0), ScaleUtil.scale(0));

    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Losing focus restores the dimmer color and normal weight. It also sets a shadow radius
        // of 0, which removes the shadow layer.
        if (gainFocus) {
            tabTextView.setTextColor(ResManager.getInstance().getColor(R.color.white));
            tabTextView.setTypeface(null, Typeface.BOLD);
            tabTextView.setShadowLayer(1.0f, 0, ScaleUtil.scale(4), ColorPalette.colorBlack8);
        } else {
            tabTextView.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
            tabTextView.setTypeface(null, Typeface.NORMAL);
            tabTextView.setShadowLayer(0, 0, ScaleUtil.scale(4), ColorPalette.colorBlack8);
        }
    }

    public void setData(String data) {
        tabTextView.setText(data);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 选中但未获得焦点时绘制选中背景
        if (!hasFocus() && selected) {
            // With zero padding and a 200 by 60 view, the bounds come out as 0, 0, 200, 60. While
            // the tab holds focus this block is skipped, so the background marks the selected tab
            // only when focus is elsewhere.
            drawBounds.left = 0 - bgPadding.left;
            drawBounds.right = getWidth() + bgPadding.right;
            drawBounds.top = 0 - bgPadding.top;
            drawBounds.bottom = getHeight() + bgPadding.bottom;

            selectedBackground.setBounds(drawBounds);
            selectedBackground.draw(canvas);
        }
        // The background is drawn before the children so the label stays on top of it.
        super.dispatchDraw(canvas);
    }

    /**
     * Also sets white text, so a selected tab looks bright even without focus.
     */
    public void setSelectedStatus() {
        this.selected = true;
        tabTextView.setTextColor(ResManager.getInstance().getColor(R.color.white));
    }

    /**
     * Returns the text to the dimmer unfocused color.
     */
    public void clearSelectedStatus() {
        this.selected = false;
        tabTextView.setTextColor(ResManager.getInstance().getColor(R.color.white_80));

    }

}
