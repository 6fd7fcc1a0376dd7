/*
 * Shows an animated image for one card of a reused row, sized to the rectangle given to
 * initPosition. initPosition scales the design bounds, has initView build the children, then sizes
 * both gifImage and this view to the same scaled width and height. setData later loads the card's
 * gifUrl into gifImage, so it relies on initPosition having run first. The preview lengths defer
 * to the data only when it implements PreviewProvider.
 */
package com.app.basic.rec.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.baseView.widget.BaseGifView;
import com.lib.card.model.CardViewItem;
import com.lib.util.DefaultValues;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.listener.ContentListener;

/**
 * Card that plays an animated image scaled to fill the bounds given by initPosition.
 */
public class RecGifWidget extends BaseGifView implements IRowItemView<CardViewItem> {
    /**
     * Design-unit rectangle from initPosition, kept unscaled; width and height hold its scaled
     * size.
     */
    protected Rect bounds;
    CardViewItem data;
    private int width;
    private int height;

    public RecGifWidget(Context context) {
        super(context);
    }

    public RecGifWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecGifWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setContentListener(ContentListener l, int position) {
        setOnClickListener(l);
        setOnFocusChangeListener(l);
        setOnKeyListener(l);
    }

    @Override
    public CardViewItem getData() {
        return data;
    }

    @Override
    public void setData(CardViewItem newData) {
        // newData must not be null, as its card field is read right after; it is stored even when
        // card is null.
        data = newData;
        // A null card leaves whatever the gif view showed before.
        if (data.card != null) {
            int defaultColor = DefaultValues.DEFAULT_COLOR;
            Drawable defaultImg = PosterLoader.createPlaceholder(new int[]{defaultColor, defaultColor, defaultColor, defaultColor});
            // Placeholder shows in the given colour until the animation loads.
            gifImage.setGifDrawable(newData.card.gifUrl, defaultImg, defaultColor);
        }
    }

    @Override
    public RowData getRowData() {
        return null;
    }

    @Override
    public void initPosition(Rect bounds) {
        this.bounds = bounds;
        width = ScaleUtil.scale(bounds.width());
        height = ScaleUtil.scale(bounds.height());

        // initView must come before gifImage is read, as it creates the child views.
        initView(getContext());

        // Margins place the card inside its parent RelativeLayout: bounds (100, 50, 500, 275) give
        // a 400 by 225 card at left 100 and top 50, each value passed through ScaleUtil.scale.
        int leftMargin = ScaleUtil.scale(bounds.left);
        int topMargin = ScaleUtil.scale(bounds.top);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;

        // Gif view is resized to the full card, so it fills the same area as this view.
        RelativeLayout.LayoutParams posterParams = (RelativeLayout.LayoutParams) gifImage.getLayoutParams();
        posterParams.width = width;
        posterParams.height = height;
        gifImage.setLayoutParams(posterParams);

        setLayoutParams(params);
    }


    @Override
    public int getPreviewTopLength() {
        // Null data fails the instanceof test, so it reports an unbounded range like any data that
        // is not a PreviewProvider.
        return getData() instanceof PreviewProvider ? getData().getPreviewTopLength() : Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewBottomLength() {
        return getData() instanceof PreviewProvider ? getData().getPreviewBottomLength() : Integer.MAX_VALUE;
    }

    @Override
    public void recycleImg() {

    }

    @Override
    public String getImgRecyleTag() {
        return null;
    }

    @Override
    public void setImgRecyleTag(String tag) {

    }


    @Override
    public void onScrollState(int scrollState) {
    }

    @Override
    public View getFocusView() {
        return this;
    }
}
