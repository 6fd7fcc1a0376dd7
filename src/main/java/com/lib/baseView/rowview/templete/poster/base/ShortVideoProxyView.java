/*
 * Wraps a poster item view in a RelativeLayout and adds a two-line title strip at its bottom,
 * passing data, position, recycling, scroll and focus calls on to the wrapped view.
 * attachPosterView must be called first, because the other proxy methods use rowView without a
 * null check. When the wrapped view is a PosterView, this object becomes its draw listener.
 * postDrawerAndItem uses the fade progress reported through those callbacks to blend the title
 * color and scale the title. Click, focus and key events from the poster come back here and are
 * forwarded to the listener given in setContentListener.
 */
package com.lib.baseView.rowview.templete.poster.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.rowview.visual.ItemStyle;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.common.R;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.base.IProxyItemView;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.listener.ContentListener;
import com.nineoldandroids.animation.ArgbEvaluator;

/**
 * <p>Description:短视频底部文字控件 <p>
 */
public class ShortVideoProxyView implements ConverterHolder, PosterDrawListener, IProxyItemView<CardViewItem>,
        ContentListener {
    protected IRowItemView<CardViewItem> rowView;//邮报图
    protected ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    protected int normalTextColor;
    protected int focusTextColor;
    protected RelativeLayout container;//根布局
    protected FocusTextView titleView;//底部文字
    protected int width;
    protected int height;

    /**
     * Height of the title strip in design units; it is scaled for the title's layout height but
     * subtracted unscaled from the rect in initPosition.
     */
    private static final int DEFAULT_BOTTOM_HEIGHT = 108;
    protected RelativeLayout.LayoutParams layoutParams;
    private ContentListener listener;
    private ItemStyle converter;

    /**
     * initColors runs before initViews because initViews reads normalTextColor for the title's
     * starting color.
     */
    public ShortVideoProxyView(Context context) {
        initColors(context);
        container = new RelativeLayout(context);
        container.setClipChildren(false);
        initViews(context);
    }

    protected void initColors(Context context) {
        normalTextColor = Color.parseColor("#99FFFFFF");
        focusTextColor = Color.parseColor("#FFFFFFFF");
    }

    protected void initViews(Context context) {
        titleView = new FocusTextView(context);
        titleView.setPadding(ScaleUtil.scale(26), ScaleUtil.scale(19), ScaleUtil.scale(26), 0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28));
        titleView.setGravity(Gravity.TOP);
        titleView.setTextColor(normalTextColor);
        titleView.setMaxLines(2);
        titleView.setIncludeFontPadding(false);
        titleView.setEllipsize(TextUtils.TruncateAt.END);//dots
        titleView.setLineSpacing(ScaleUtil.scale(44), 0);
        titleView.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white_10)));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, ScaleUtil.scale(getBottomHeight()));
        // MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so this pins the title to the
        // container's bottom edge.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(titleView, layoutParams);

    }

    /**
     * 绑定邮报
     */
    public void attachPosterView(final IRowItemView<CardViewItem> rowView) {
        // A PosterView is given the same unscaled bottom height as its focus padding height.
        this.rowView = rowView;
        if (this.rowView instanceof PosterView) {
            ((PosterView) this.rowView).setOnDrawListener(this);
            ((PosterView) this.rowView).setFocusPaddingHeight(getBottomHeight());
        }
    }

    /**
     * 底部遮罩高度
     */
    protected int getBottomHeight() {
        return DEFAULT_BOTTOM_HEIGHT;
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onClick(v);
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if (listener != null) {
            listener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (listener != null) {
            return listener.onKey(v, keyCode, event);
        }
        return false;
    }

    /**
     * *******焦点动画**************
     */
    protected float fadeProgress;
    protected boolean fadedIn;// item是否获焦

    //渐入
    @Override
    public void onDrawFadeInAnimation(int currentTime, int duration) {
        // Both fade callbacks store currentTime/duration as float division, so 150 of 300 gives
        // 0.5, and a zero duration gives no exception but a non-finite value.
        fadeProgress = (float) currentTime / duration;
        fadedIn = true;
    }

    //渐出
    @Override
    public void onDrawFadeOutAnimation(int currentTime, int duration) {
        fadeProgress = (float) currentTime / duration;
        fadedIn = false;
    }

    @Override
    public void postDrawerAndItem(BaseFocusDrawer drawer, FocusItem item) {
        if (item != null) {
            // ArgbEvaluator blends each channel: progress 0 gives #99FFFFFF, 1 gives #FFFFFFFF,
            // and 0.5 gives an alpha of about 0xCC over white.
            int color = (Integer) colorEvaluator.evaluate(getFadeProgress(), normalTextColor, focusTextColor);
            titleView.setTextColor(color);
            // The pivot is the container's centre expressed in the bottom-aligned title's own
            // coordinates (title height minus half the container height), so the title scales
            // about the item's centre.
            titleView.setPivotX(container.getWidth() / 2.0F);
            titleView.setPivotY(titleView.getHeight() - container.getHeight() / 2.0F);
            titleView.setScaleX(item.focusY);
            titleView.setScaleY(item.focusScale);
        }

    }

    protected float getFadeProgress() {
        return fadeProgress;
    }

    @Override
    public void onPosterCardLoad(CardItem card) {
        setTitle(card == null ? "" : card.title);
    }

    /**
     * 文字展示
     */
    protected void setTitle(String s) {
        titleView.setText(s == null ? "" : s);
    }

    /**
     * *******代理实现**************
     */
    @Override
    public void setContentListener(ContentListener listener, int layoutIndex) {
        this.listener = listener;
        // This proxy registers itself with the poster, so the poster's click, focus and key events
        // pass through onClick, onFocusChange and onKey before reaching the stored listener.
        rowView.setContentListener(this, layoutIndex);
    }

    @Override
    public void setData(CardViewItem cardViewItem) {
        // The first two entries of the round array get the radius from getRoundCorner and the last
        // two get 0.
        if (rowView instanceof PosterView) {
            int r = getRoundCorner();
            ((PosterView) rowView).setUserRoundArray(new int[]{r, r, 0, 0});
        }
        rowView.setData(cardViewItem);
        bindTitle(cardViewItem);
    }

    protected void bindTitle(CardViewItem cardViewItem) {
        String title = (cardViewItem == null || cardViewItem.getCard() == null || cardViewItem.getCard().title == null) ? "" : cardViewItem.getCard().title;
        setTitle(title);
    }

    @Override
    public CardViewItem getData() {
        return rowView.getData();
    }

    @Override
    public void initPosition(Rect rect) {
        // The poster fills the container minus the title strip, with its origin at the container's
        // corner. A 300x400 rect gives a 300x292 poster rect, while the container takes the full
        // scaled 300x400 at the rect's scaled left and top.
        Rect r = new Rect(0, 0, rect.width(), rect.height() - getBottomHeight());
        rowView.initPosition(r);
        width = ScaleUtil.scale(rect.width());
        height = ScaleUtil.scale(rect.height());
        int left = ScaleUtil.scale(rect.left);
        int top = ScaleUtil.scale(rect.top);
        layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        container.setLayoutParams(layoutParams);
        View image = null;
        if (rowView instanceof IProxyItemView) {
            image = ((IProxyItemView) rowView).getView();
        } else if (rowView instanceof View) {
            image = (View) rowView;
        }

        // The parent check keeps repeated initPosition calls from adding the poster twice, and
        // index 0 puts it first in child order, beneath the title.
        if (image != null && image.getParent() == null) {
            container.addView(image, 0);
        }

    }

    @Override
    public void recycleImg() {
        rowView.recycleImg();
    }

    @Override
    public String getImgRecyleTag() {
        return rowView.getImgRecyleTag();
    }

    @Override
    public void setImgRecyleTag(String tag) {
        rowView.setImgRecyleTag(tag);
    }

    @Override
    public void onScrollState(int scrollState) {
        rowView.onScrollState(scrollState);
    }

    @Override
    public View getFocusView() {
        return rowView.getFocusView();
    }

    @Override
    public RowData getRowData() {
        return rowView.getRowData();
    }

    /**
     * The style is kept here for getRoundCorner and passed on to the poster if it holds one. The
     * corner radii are then reapplied, since they depend on the style.
     */
    @Override
    public void setConverter(ItemStyle converter) {
        this.converter = converter;
        if (rowView instanceof ConverterHolder) {
            ((ConverterHolder) rowView).setConverter(converter);
        }
        if (rowView instanceof PosterView) {
            int r = getRoundCorner();
            ((PosterView) rowView).setUserRoundArray(new int[]{r, r, 0, 0});
        }
    }

    @Override
    public ItemStyle getConverter() {
        return converter;
    }

    /**
     * Without a converter the radius is 8 design units, scaled; with one, the converter's spacing
     * for the current data is used instead.
     */
    protected int getRoundCorner() {
        int r = ScaleUtil.scale(8);
        if (getConverter() != null) {
            return getConverter().getSpacing(getData());
        }
        return r;
    }

    @Override
    public View getView() {
        return container;
    }


}
