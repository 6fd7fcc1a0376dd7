/*
 * A focusable menu row that draws a stretched normal background under a centred group holding a
 * check icon and a title. setData reads a MenuItem's selected flag to show or hide the icon, move
 * the title and apply the SELECTED or DESELECTED state, while onFocusChanged applies FOCUSED or
 * NORMAL on each focus change. setState holds the per-state styling of bold text, shadow, title
 * alpha and icon drawable. The view's own selected flag (isSelected) ties these paths together,
 * and the fade animations read it too, so it must be set before they run to get the right base
 * alpha.
 */
package com.hm.playsdk.viewModule.menu.universal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.R;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.viewModule.menu.model.MenuItem;
import com.plugin.res.ResManager;

/**
 * 通用一般类型布局显示控件（全局默认）
 */
public class UniversalNormalItemView extends FocusRelativeLayout implements SelectableItem {

    /**
     * Normal background drawn before the children in dispatchDraw, stretched past the view edges by
     * the focus padding.
     */
    private Drawable normalBackground;
    private FocusTextView title;
    private FocusImageView icon;
    private Drawable checkedNormalDrawable;
    private Drawable checkedFocusedDrawable;
    private MenuItem itemInfo;

    public UniversalNormalItemView(Context context) {
        super(context);
        initViews(context);
    }

    public UniversalNormalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UniversalNormalItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Runs from every constructor; builds the child hierarchy first, then loads drawables and
     * focus settings, and fixes this row at a scaled 300 by 108.
     */
    private void initViews(Context context){
        setDrawFocusAboveContent(false);
        // Children are not clipped to this view's bounds, so they can draw past its edges.
        setClipChildren(false);
        setFocusable(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScaleUtil.scale(300),
                ScaleUtil.scale(108));
        setLayoutParams(params);

        //Todo 若有更复杂的布局则可以调整这里
        FocusRelativeLayout contentLayout = new FocusRelativeLayout(context);
        // The content group wraps its children and is centred in the row, so the icon and title
        // are centred together; with the icon gone, the title alone is centred.
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(contentLayout, contentLayoutParams);

        //已选中图标
        icon = new FocusImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams IconlayoutParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(30),
                ScaleUtil.scale(30));
        IconlayoutParams.addRule(CENTER_VERTICAL);
        // Icon and title both sit at the left of the content group with no relative rule, so the
        // title's 48 left margin keeps it clear of the 30-wide icon, leaving a gap of 18 (scaled).
        contentLayout.addView(icon,IconlayoutParams);

        // title
        title = DrawableUtil.createTextView(context,
                ColorPalette.colorWhite, "", ScaleUtil.scale(30));
        title.setFocusable(false);
        title.setGravity(Gravity.CENTER);
        // Starts at 0.6, the same alpha DESELECTED sets and the base the fade animations use for
        // an unselected row.
        title.setAlpha(0.6f);

        RelativeLayout.LayoutParams TitlelayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        TitlelayoutParams.addRule(CENTER_VERTICAL);
        TitlelayoutParams.leftMargin = ScaleUtil.scale(48);
        contentLayout.addView(title, TitlelayoutParams);

        initResources(context);
    }

    private void initResources(Context context) {
        checkedNormalDrawable = DrawableUtil.loadDrawable(context,
                "playing_menu_checked_normal.png");
        checkedFocusedDrawable = DrawableUtil.loadDrawable(context,
                "playing_menu_checked_focused.png");
        // mFocusParams is inherited from the base layout; the focus scale, drawable and padding
        // are set once here for the life of the view.
        mFocusParams = new FocusParams(1.15f, 1.15f, 0, 1f, 15, 250);
        mFocusParams.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.playing_custom_button_btn_focused_kids)));
        setFocusParams(mFocusParams);
        setFocusPadding(16,6,16,36);

        normalBackground = ResManager.getInstance().getDrawable(R.drawable.playing_custom_button_btn_normal_kids);
    }

    @Override
    public void onDrawFadeInAnimation(int duration, int factor) {
        super.onDrawFadeInAnimation(duration, factor);
        // duration / factor is the fade progress. For a selected row at 0.5 this gives 0.8 + 0.2 *
        // 0.5 = 0.9, and for an unselected one 0.6 + 0.4 * 0.5 = 0.8; both reach 1.0 at progress 1
        // and return at 0 to the resting alphas that setState uses.
        float alpha = duration / (factor * 1.0f);
        if (isSelected()) {
            alpha = 0.8f + 0.2f * alpha;
        } else {
            alpha = 0.6f + 0.4f * alpha;
        }
        title.setAlpha(alpha);
    }

    @Override
    public void onDrawFadeOutAnimation(int duration, int factor) {
        super.onDrawFadeOutAnimation(duration, factor);
        // Same mapping as the fade-in, so the direction of the fade depends only on the values the
        // base class passes.
        float alpha = duration / (factor * 1.0f);
        if (isSelected()) {
            alpha = 0.8f + 0.2f * alpha;
        } else {
            alpha = 0.6f + 0.4f * alpha;
        }
        title.setAlpha(alpha);
    }

    /**
     * The background is drawn before super.dispatchDraw, so it lies under the title and icon.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Bounds are rebuilt on every draw from the current size, so the background follows
        // resizes; each side of the padding rect is scaled and pushed outward, e.g. left becomes
        // -scale(left padding).
        Rect bounds = new Rect();
        bounds.left = 0 - ScaleUtil.scale(getPaddingRect().left);
        bounds.right = this.getWidth() + ScaleUtil.scale(getPaddingRect().right);
        bounds.top = 0 - ScaleUtil.scale(getPaddingRect().top);
        bounds.bottom = this.getHeight() + ScaleUtil.scale(getPaddingRect().bottom);
        normalBackground.setBounds(bounds);
        normalBackground.draw(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Focus only toggles FOCUSED and NORMAL and never changes the selected flag, so a selected
        // row keeps its check icon and just swaps between the focused and normal check drawables.
        setState(gainFocus ? STATE_FOCUSED : STATE_NORMAL);
    }

    @Override
    public MenuItem getItemInfo(){
        return  itemInfo;
    }
    /**
     * 设置数据
     *
     * @param data
     * @param pos  positon
     */
    @Override
    public void setData(Object data, int pos) {
        // Data that is not a MenuItem is ignored, leaving the previous item and display in place.
        if (data instanceof MenuItem) {
            itemInfo = (MenuItem) data;
            title.setText(itemInfo.getTitle());

            // The title was added to a RelativeLayout, so its params can be cast, edited in place
            // and set again to request a new layout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();

            if (itemInfo.isSelected()){
                // The selected flag is set first so later focus changes and fades treat this row
                // as selected.
                setSelected(true);
                setSelectStatus();
                icon.setVisibility(VISIBLE);
				layoutParams.leftMargin = ScaleUtil.scale(48);
            } else {
                // An unselected row hides the icon and drops the title margin to 0, so the title
                // is centred alone.
                setDeselected();
                icon.setVisibility(GONE);
				layoutParams.leftMargin = 0;
            }
            title.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setSelectStatus() {
        setState(STATE_SELECTED);
    }

    @Override
    public void setDeselected() {
        setState(STATE_DESELECTED);
    }

    @Override
    public void setState(int state) {
        // Values other than the four state constants match no case and change nothing.
        switch (state) {
            case STATE_NORMAL:
                // 变普通
                if(isSelected()) icon.setImageDrawable(checkedNormalDrawable);
                setBoldText(false);
                setTextShadow(false);
                break;
            case STATE_FOCUSED:
                // 变焦点
                setBoldText(true);
                setTextShadow(true);
                if (isSelected()) {
                    icon.setImageDrawable(checkedFocusedDrawable);
                }
                break;
            case STATE_SELECTED:
                // 变已选中
                setSelected(true);
                setBoldText(false);
                setTextShadow(false);

                // 0.8 matches the base alpha the fade animations use for a selected row.
                title.setAlpha(0.8f);
                icon.setImageDrawable(checkedNormalDrawable);
                break;
            case STATE_DESELECTED:
                setSelected(false);
                setBoldText(false);
                setTextShadow(false);

                // The icon drawable and visibility are not touched here; setData is what hides the
                // icon.
                title.setAlpha(0.6f);
                break;
        }
    }

    @Override
    public void setContentListener(ContentListener listener) {
        // One ContentListener serves as both click and focus-change listener; onFocusChanged still
        // applies the focus styling on its own.
        setOnClickListener(listener);
        setOnFocusChangeListener(listener);
    }

    /* 字体加粗 */
    private void setBoldText(boolean useBold) {
        // Bold is faked on the title's paint rather than by switching typeface.
        TextPaint textPaint = title.getPaint();
        if (null != textPaint) {
            if (useBold) {
                textPaint.setFakeBoldText(true);
            } else {
                textPaint.setFakeBoldText(false);
            }
        }
    }

    /* 文字投影（大小字体的对比度） */
    private void setTextShadow(boolean useShadow) {
        if (useShadow) {
            title.setShadowLayer(0.0f, 0.0f, ScaleUtil.scale(4), ColorPalette.colorBlack8);
        } else {
            // A zero radius, zero offset and zero colour remove the shadow.
            title.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        }
    }
}
