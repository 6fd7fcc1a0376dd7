/*
 * A row cell whose base view supplies a background image, title and subtitle texts, two small
 * icons, a corner icon and a content layout; this class sizes those parts and fills them from a
 * card item. initPosition must run first. It stores the scaled width and height, builds the base
 * views, and splits the cell into a content area and a bottom strip of scale(60) where the title
 * sits. setData then loads the background with only two corner values set and fills the texts. It
 * resolves icon codes through AppShareManager config values and shows a corner mask only for
 * cover-tagged cards when the risk-area code matches.
 */
package com.app.basic.rec.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.lib.baseView.rowview.templete.poster.base.LayoutSizeImageAware;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.baseView.widget.BaseSmallHorizontalView;
import com.lib.card.model.CardViewItem;
import com.lib.common.R;
import com.lib.share.AppShareManager;
import com.lib.util.DefaultValues;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.listener.ContentListener;
import com.nostra13.universalimageloader.core.display.CornerAdapterBitmapDisplayer;
import com.plugin.res.ResManager;

public class RecSmallHorizontalWidget extends BaseSmallHorizontalView implements IRowItemView<CardViewItem> {

    public RecSmallHorizontalWidget(Context context) {
        super(context);
    }

    public RecSmallHorizontalWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecSmallHorizontalWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Scaled size set by initPosition. setData reads both for the title size and the corner icon,
     * so both are still zero if setData runs first.
     */
    private int width;
    private int height;
    CardViewItem data;

    /**
     * Unscaled bounds passed to the last initPosition call.
     */
    protected Rect bounds;

    @Override
    public void setContentListener(ContentListener listener, int index) {
        // One listener receives clicks, focus changes and key events; the index argument is not
        // used.
        setOnClickListener(listener);
        setOnFocusChangeListener(listener);
        setOnKeyListener(listener);
    }

    @Override
    public CardViewItem getData() {
        return data;
    }

    @Override
    public void setData(CardViewItem data) {
        this.data = data;
        // data must be non-null since card is read from it; a null card leaves every child showing
        // what it showed before.
        if (null != this.data.card) {
            int cornerRadius = DefaultValues.CORNER_RADIUS;
            // The placeholder and the displayer get the same corner values, two equal to the
            // radius and two zero, so the placeholder matches the loaded image's shape.
            Drawable defaultDraw = PosterLoader.createPlaceholder(new int[]{cornerRadius, cornerRadius, 0, 0});
            CornerAdapterBitmapDisplayer displayer = new CornerAdapterBitmapDisplayer(cornerRadius, cornerRadius, 0, 0);
            backgroundImage.displayImageInAwareWithDisplayer(data.card.imgUrl, new LayoutSizeImageAware(backgroundImage), defaultDraw, defaultDraw, defaultDraw,
                    displayer);

            titleText.setText(data.card.title);
            subtitleText.setText(data.card.subTitle);

            // width and height here are the scaled values stored by initPosition.
            useRealTitleSize(data.card.title, width, height);

            if(!TextUtils.isEmpty(data.card.markCode)){
                // The mark code is a key whose app config value is handed to displayImage. An
                // empty code clears the image so a bound card never shows an icon left from an
                // earlier setData call.
                thumbImage.displayImage(AppShareManager.getInstance().getConfigValue(data.card.markCode));
            } else {
                thumbImage.setImageDrawable(null);
            }

            if (!TextUtils.isEmpty(data.card.tagIconCode)) {
                // Same config lookup for the badge, which is likewise cleared when the code is
                // empty.
                badgeImage.displayImage(AppShareManager.getInstance().getConfigValue(data.card.tagIconCode));
            } else {
                badgeImage.setImageDrawable(null);
            }

            // The corner icon only shows when isCoverTag is 1 and the risk-area code equals "a".
            // Every other case clears it.
            if (data.card.isCoverTag == 1) {
                // The risk area is read again on every bind, and getRiskArea() must return
                // non-null here.
                String riskType = AppShareManager.getInstance().getRiskArea().levelCity;
                if("a".equals(riskType)){
                    cornerIcon.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.video_logo_mask));
                    RelativeLayout.LayoutParams cornerParams = (RelativeLayout.LayoutParams) cornerIcon.getLayoutParams();
                    // Example: a scaled width of 400 gives 0.2777778 × 400 = 111.1, cast down to
                    // 111; a content height of 340 gives 0.20895523 × 340 = 71.04, cast down to
                    // 71.
                    cornerParams.width = (int) (0.2777778f * width);
                    cornerParams.height = (int) (0.20895523f * (height - ScaleUtil.scale(60)));
                    cornerIcon.setLayoutParams(cornerParams);
                } else {
                    cornerIcon.setImageDrawable(null);
                }

            } else {
                cornerIcon.setImageDrawable(null);
            }
        }
    }

    @Override
    public void recycleImg() {

    }

    @Override
    public void onScrollState(int scrollState) {

    }

    @Override
    public String getImgRecyleTag() {
        return null;
    }

    @Override
    public void setImgRecyleTag(String url) {

    }

    @Override
    public RowData getRowData() {
        return null;
    }

    @Override
    public void initPosition(Rect bounds) {
        this.bounds = bounds;
        // Example: bounds 0,0 to 300,400 give width() 300 and height() 400, and each is then
        // passed through ScaleUtil.scale.
        width = ScaleUtil.scale(bounds.width());
        height = ScaleUtil.scale(bounds.height());
        // Called before the child layout params are read below, so the base view's children must
        // already exist when those lines run.
        initView(getContext());
        int left = ScaleUtil.scale(bounds.left);
        int top = ScaleUtil.scale(bounds.top);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(width, height);
        rootParams.leftMargin = left;
        rootParams.topMargin = top;

        // The content area spans the full width and all of the height except the bottom scale(60).
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentParams.width = width;
        contentParams.height = height - ScaleUtil.scale(60);
        contentLayout.setLayoutParams(contentParams);

        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        // The title's top margin equals the content height, so the title starts just under the
        // content area.
        titleParams.setMargins(0, height - ScaleUtil.scale(60), 0, 0);
        titleText.setLayoutParams(titleParams);

        RelativeLayout.LayoutParams subTitleParams = (RelativeLayout.LayoutParams) subtitleText.getLayoutParams();
        // The subtitle starts scale(40 + 60) above the bottom, inside the content area. For a
        // scaled height of 300 where scale(60) is 60 and scale(100) is 100, the content and the
        // title top are at 240 and the subtitle top is at 200.
        subTitleParams.setMargins(0, height - ScaleUtil.scale(40 + 60), 0, 0);
        subtitleText.setLayoutParams(subTitleParams);

        setLayoutParams(rootParams);
    }

    @Override
    public int getPreviewTopLength() {
        // instanceof is false for null data, so an unbound cell reports Integer.MAX_VALUE.
        return getData() instanceof PreviewProvider ? getData().getPreviewTopLength() : Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewBottomLength() {
        return getData() instanceof PreviewProvider ? getData().getPreviewBottomLength() : Integer.MAX_VALUE;
    }
}
