/*
 * Binds one card to a horizontal poster: an image, a corner mark and a tag icon looked up by code,
 * and a program-info badge. initPosition must run first, since it has initView create the child
 * views and then sizes posterImage and this view from the scaled bounds. setData then fills those
 * views, clearing or hiding each optional part when its data is missing, so a reused view does not
 * keep an earlier card's marks or badge.
 */
package com.app.basic.rec.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.baseView.rowview.templete.poster.base.LayoutSizeImageAware;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.baseView.widget.BaseHorizontalView;
import com.lib.card.model.CardViewItem;
import com.lib.share.AppShareManager;
import com.lib.util.DefaultValues;
import com.lib.util.TextFitUtil;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.listener.ContentListener;

/**
 * Horizontal poster card with corner mark, tag icon and an optional update badge.
 */
public class RecHorizontalWidget extends BaseHorizontalView implements IRowItemView<CardViewItem> {
    /**
     * Unscaled design bounds; width and height hold the scaled size applied in initPosition.
     */
    protected Rect bounds;
    CardViewItem data;
    private int width;
    private int height;

    public RecHorizontalWidget(Context context) {
        super(context);
    }

    public RecHorizontalWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecHorizontalWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setContentListener(ContentListener l, int index) {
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
        data = newData;
        // A null card skips every update, so a reused view keeps the previous card's poster, marks
        // and badge.
        if (data.card != null) {
            int defaultColor = DefaultValues.DEFAULT_COLOR;
            Drawable defaultImg = PosterLoader.createPlaceholder(new int[]{defaultColor, defaultColor, defaultColor, defaultColor});
            // Placeholder colour fills the poster until the image loads or when it fails.
            posterImage.loadImageWithAware(newData.card.imgUrl, new LayoutSizeImageAware(posterImage), defaultColor, defaultImg, defaultImg, defaultImg);
            // Empty codes clear the image so a reused view shows no stale mark.
            if (!TextUtils.isEmpty(newData.card.markCode)) {
                // The code is a key into the shared app config, and the configured value, not the
                // code itself, is passed to the image.
                cornerImage.displayImageOrClear(AppShareManager.getInstance().getConfigValue(newData.card.markCode));
            } else {
                cornerImage.setImageDrawable(null);
            }

            if (!TextUtils.isEmpty(newData.card.tagIconCode)) {
                markImage.displayImageOrClear(AppShareManager.getInstance().getConfigValue(newData.card.tagIconCode));
            } else {
                markImage.setImageDrawable(null);
            }
            // Without update info the badge is hidden, so a reused view shows no earlier badge.
            if (newData.hasUpdateInfo()) {
                if (!TextUtils.isEmpty(newData.card.programInfo)) {
                    badgeText.setVisibility(View.VISIBLE);
                    // Renders the program info in opaque white.
                    SpannableString programInfo = TextFitUtil.highlightDigits(newData.card.programInfo, 0xffffffff);
                    badgeText.setText(programInfo);
                } else {
                    badgeText.setVisibility(View.INVISIBLE);
                }
            } else {
                badgeText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void recycleImg() {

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
        // Margins come from the bounds' top-left corner: left 120 and top 40 each go through
        // ScaleUtil.scale, as width and height did above.
        int leftMargin = ScaleUtil.scale(bounds.left);
        int topMargin = ScaleUtil.scale(bounds.top);
        // initView must precede reading posterImage, as it creates the child views.
        initView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        // Poster is sized to the whole card so it covers the card bounds.
        RelativeLayout.LayoutParams posterParams = (RelativeLayout.LayoutParams) posterImage.getLayoutParams();
        posterParams.width = width;
        posterParams.height = height;
        posterImage.setLayoutParams(posterParams);

        setLayoutParams(params);
    }

    @Override
    public int getPreviewTopLength() {
        // Defers to the data only when it implements PreviewProvider; otherwise, including null
        // data, the range is unbounded.
        return getData() instanceof PreviewProvider ? getData().getPreviewTopLength() : Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewBottomLength() {
        return getData() instanceof PreviewProvider ? getData().getPreviewBottomLength() : Integer.MAX_VALUE;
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
        // The whole card, not a child, is the view that takes focus.
        return this;
    }
}
