/*
 * Binds one card to a kids-style poster tile with a rounded poster, a title strip and up to three
 * overlay icons. The row framework calls initPosition first: it sizes the view, builds the child
 * views and records viewWidth and viewHeight. setData then fills those views from the card, and it
 * sizes the corner icon from the recorded dimensions. Clicks, focus changes and key presses all go
 * to the single ContentListener passed in.
 */
package com.app.basic.rec.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.baseView.rowview.templete.poster.base.LayoutSizeImageAware;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.baseView.widget.BaseKidsShortView;
import com.lib.card.model.CardViewItem;
import com.lib.common.R;
import com.lib.share.AppShareManager;
import com.lib.util.DefaultValues;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.listener.ContentListener;
import com.nostra13.universalimageloader.core.display.CornerAdapterBitmapDisplayer;
import com.plugin.res.ResManager;

/**
 * The poster, title, icon and bottom-bar views and viewWidth/viewHeight come from
 * BaseKidsShortView, so initView must run before setData touches them.
 */
public class RecKidsShortWidget extends BaseKidsShortView implements IRowItemView<CardViewItem> {
    CardViewItem data;

    public RecKidsShortWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecKidsShortWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecKidsShortWidget(Context context) {
        super(context);
    }

    @Override
    public void setContentListener(ContentListener contentListener, int i) {
        // The same listener receives click, focus and key callbacks; the int argument is not used.
        setOnClickListener(contentListener);
        setOnFocusChangeListener(contentListener);
        setOnKeyListener(contentListener);
    }

    @Override
    public CardViewItem getData() {
        return null;
    }

    @Override
    public void setData(CardViewItem data) {
        this.data = data;
        // Nothing is bound when the card is null, so the views keep whatever the previous binding
        // left in them.
        if(this.data.card!=null){
            int defRadius = DefaultValues.CORNER_RADIUS;
            int[] blurLiveRect = {defRadius, defRadius, defRadius, defRadius};
            Drawable drawable = PosterLoader.createPlaceholder(blurLiveRect);
            // The same CORNER_RADIUS is used on all four corners, for both the placeholder shape
            // and the loaded bitmap, so they match while the image loads.
            CornerAdapterBitmapDisplayer cornerAdapterBitmapDisplayer = new CornerAdapterBitmapDisplayer(defRadius, defRadius, defRadius, defRadius);
            backgroundImage.displayImageInAwareWithDisplayer(data.card.imgUrl, new LayoutSizeImageAware(backgroundImage), drawable, drawable, drawable, cornerAdapterBitmapDisplayer);
            titleText.setText(data.card.title);

            String rightTopLogo;
            // The mark code is a key into the shared config values, and the value found there is
            // shown as an image; with no code the icon is cleared so a rebind doesn't keep the
            // last card's icon.
            if(!TextUtils.isEmpty(data.card.markCode)){
                rightTopLogo = AppShareManager.getInstance().getConfigValue(data.card.markCode);
                leftImage.displayImage(rightTopLogo);
            }else {
                leftImage.setImageDrawable(null);
            }
            if(!TextUtils.isEmpty(data.card.tagIconCode)){
                String markIcon;
                markIcon = AppShareManager.getInstance().getConfigValue(data.card.tagIconCode);
                badgeImage.displayImage(markIcon);
            }else {
                badgeImage.setImageDrawable(null);
            }
            // The mask icon appears only when isCoverTag is 1 and the risk area's levelCity equals
            // "a"; every other case clears it.
            if(data.card.isCoverTag == 1){
                if("a".equals(AppShareManager.getInstance().getRiskArea().levelCity)){
                    cornerIcon.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.video_logo_mask));
                    RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) cornerIcon.getLayoutParams();
                    // The size is a fixed fraction of the tile and the casts truncate; e.g.
                    // viewWidth 180 gives 50, and viewHeight 160 with scale(60)=60 gives
                    // 0.20895523*100 = 20.9, truncated to 20.
                    contentLayoutParams.width = (int) (viewWidth*0.2777777778f);
                    contentLayoutParams.height =(int) (0.20895523f *(viewHeight-ScaleUtil.scale(60)));
                    cornerIcon.setLayoutParams(contentLayoutParams);
                }else {
                    cornerIcon.setImageDrawable(null);
                }
            }else {
                cornerIcon.setImageDrawable(null);
            }
        }
    }

    @Override
    public RowData getRowData() {
        return null;
    }

    @Override
    public void initPosition(Rect rect) {
        // Rect values are scaled before use, and viewWidth/viewHeight are stored before initView
        // so the child views are built for the final size.
        int width = ScaleUtil.scale(rect.width());
        int height = ScaleUtil.scale(rect.height());
        viewWidth = width;
        viewHeight = height;
        initView(getContext());
        int left = ScaleUtil.scale(rect.left);
        int top = ScaleUtil.scale(rect.top);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLayoutParams.width = width;
        // The content area leaves scale(60) at the bottom for the title, which starts right where
        // the content ends; e.g. height 400 at scale 1 gives content 0–340 and title from 340.
        contentLayoutParams.height = height - ScaleUtil.scale(60);
        contentLayout.setLayoutParams(contentLayoutParams);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)titleText.getLayoutParams();
        layoutParams1.setMargins(0,height - ScaleUtil.scale(60),0,0);
        titleText.setLayoutParams(layoutParams1);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)bottomBar.getLayoutParams();
        // The bottom bar begins scale(90) above the bottom, so it overlaps the last scale(30) of
        // the content area (310–340 in the example above).
        layoutParams2.setMargins(0,height - ScaleUtil.scale(90),0,0);
        bottomBar.setLayoutParams(layoutParams2);
        setLayoutParams(layoutParams);
    }

    @Override
    public View getFocusView() {
        return this;
    }

    @Override
    public void recycleImg() {

    }

    @Override
    public String getImgRecyleTag() {
        return null;
    }

    @Override
    public void setImgRecyleTag(String s) {

    }

    @Override
    public void onScrollState(int i) {

    }

    @Override
    public int getPreviewTopLength() {
        return this.getData() instanceof PreviewProvider ? this.getData().getPreviewTopLength() : Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewBottomLength() {
        return this.getData() instanceof PreviewProvider ? this.getData().getPreviewBottomLength() : Integer.MAX_VALUE;
    }
}
