/*
 * A circular row item that shows a card's image, title and badge, built on BaseCircleView, whose
 * views and padding fields it uses. initPosition calls the inherited initView and only then reads
 * the container's layout params, so that order must be kept. The container is set 46 scaled units
 * shorter than the item, and the focus padding and shadow padding overrides also trim 46 from
 * their bottom edge. setData fills the image, title and badge only when the bound item has a card.
 */
package com.app.basic.rec.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.baseView.rowview.templete.poster.base.LayoutSizeImageAware;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.baseView.widget.BaseCircleView;
import com.lib.card.model.CardViewItem;
import com.lib.common.R;
import com.lib.share.AppShareManager;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.listener.ContentListener;
import com.plugin.res.ResManager;

public class RecCircleWidget extends BaseCircleView implements IRowItemView<CardViewItem> {
    protected Rect bounds;
    CardViewItem data;
    private int width;
    private int height;

    public RecCircleWidget(Context context) {
        super(context);
    }

    public RecCircleWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecCircleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setContentListener(ContentListener l, int index) {
        setOnClickListener(l);
        setOnFocusChangeListener(l);
        setOnKeyListener(l);
    }

    @Override
    public void recycleImg() {
    }

    @Override
    public CardViewItem getData() {
        return data;
    }

    /**
     * The same Integer.MAX_VALUE value is used for the placeholder drawable's colours and for the
     * load's placeholder colour. The badge is looked up by the card's tag icon code, with
     * "default_circular" passed as the alternative.
     */
    @Override
    public void setData(CardViewItem newData) {
        data = newData;
        if (data.card != null) {
            Drawable defaultImg = PosterLoader.createPlaceholder(new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE});
            bgImage.loadImageWithAware(newData.card.imgUrl, new LayoutSizeImageAware(bgImage), Integer.MAX_VALUE, defaultImg, defaultImg, defaultImg);
            titleText.setText(newData.card.title);
            badgeImage.displayImageOrClear(AppShareManager.getInstance().getConfigValueOr(newData.card.tagIconCode, "default_circular"));
        }
    }

    @Override
    public RowData getRowData() {
        return null;
    }

    @Override
    public String getImgRecyleTag() {
        return null;
    }

    @Override
    public void setImgRecyleTag(String tag) {

    }

    @Override
    public void getShadowDrawable() {
        focusDrawable = ResManager.getInstance().getDrawable(R.drawable.common_actors_shadow);
    }

    @Override
    public Rect getPaddingRect() {
        // The bottom is reduced by a raw 46, not by a scaled 46 as in getShadowPaddingRect.
        mFocusPadding = new Rect(focusPaddingLeft, focusPaddingTop, focusPaddingRight, focusPaddingBottom - 46);
        return mFocusPadding;
    }

    @Override
    public void getShadowPaddingRect() {
        cachedRect = new Rect(shadowPaddingLeft, shadowPaddingTop, shadowPaddingRight, shadowPaddingBottom - ScaleUtil.scale(46));
    }

    /**
     * A new FocusParams object is built on every call and stored in the inherited mFocusParams
     * before it is returned.
     */
    @Override
    public FocusParams getFocusParams() {
        mFocusParams = new FocusParams(1.1f, 1.1f, 0, 1.0f, 0, -10, 12, 200);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_actors_focused));
        mFocusParams.setFocusDrawable(focusDrawable);
        return mFocusParams;
    }

    /**
     * The outer size and margins come from the scaled bounds. The container keeps the full width
     * but is 46 scaled units shorter, which leaves space below it inside the item.
     */
    @Override
    public void initPosition(Rect bounds) {
        this.bounds = bounds;
        width = ScaleUtil.scale(bounds.width());
        height = ScaleUtil.scale(bounds.height());
        initView(getContext());
        int leftMargin = ScaleUtil.scale(bounds.left);
        int topMargin = ScaleUtil.scale(bounds.top);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        containerLp.width = width;
        containerLp.height = height - ScaleUtil.scale(46);

        container.setLayoutParams(containerLp);
        setLayoutParams(params);
    }

    /**
     * If the bound data implements PreviewProvider, its value is passed on; otherwise the range is
     * unbounded.
     */
    @Override
    public int getPreviewTopLength() {
        return getData() instanceof PreviewProvider ? getData().getPreviewTopLength() : Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewBottomLength() {
        return getData() instanceof PreviewProvider ? getData().getPreviewBottomLength() : Integer.MAX_VALUE;
    }

    @Override
    public void onScrollState(int scrollState) {
    }

    @Override
    public View getFocusView() {
        return this;
    }
}
