/*
 * A row cell that fills its whole area with one image, loaded from the bound card's image URL over
 * a top-to-bottom two-colour gradient. The row framework calls initPosition first. It stores the
 * scaled size, builds the image child once through initView, and places the cell by margins.
 * setData then keeps the card item and loads its image, so it needs the imageView that
 * initPosition created. Focus uses a freshly built FocusParams with the player focus drawable. Top
 * and bottom preview lengths come from the data when it is a PreviewProvider, and are
 * Integer.MAX_VALUE otherwise.
 */
package com.app.basic.rec.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.hm.playsdk.resource.ColorPalette;
import com.lib.baseView.rowview.templete.poster.base.LayoutSizeImageAware;
import com.lib.baseView.widget.BaseRecView;
import com.lib.card.model.CardViewItem;
import com.lib.common.R;
import com.lib.view.widget.NetFocusImageView;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.listener.ContentListener;
import com.plugin.res.ResManager;

public class RecPlayWidget extends BaseRecView implements IRowItemView<CardViewItem> {
    public RecPlayWidget(Context context) {
        super(context);
    }

    public RecPlayWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecPlayWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scaled size from the last initPosition call, each being ScaleUtil.scale applied to the
     * bounds' width or height.
     */
    private int width;
    private int height;
    /**
     * Created by initView and null until initPosition has run, so setData and loadImg must be
     * called after it.
     */
    public NetFocusImageView imageView;
    /**
     * view tag
     */
    public static final String viewTag = "VIEW_TAG";
    /**
     * Card item from the last setData call, returned by getData and checked by the top and bottom
     * preview-length methods.
     */
    CardViewItem data;

    /**
     * Unscaled bounds passed to the last initPosition call.
     */
    protected Rect bounds;

    /**
     * Idempotent: the ready guard makes sure the image child is added only once, even when
     * initPosition runs again on a reused cell.
     */
    protected void initView(Context context) {
        if (!ready) {
            ready = true;
            setTag(viewTag);
            imageView = new NetFocusImageView(context);
            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // FIT_XY stretches the image to the cell's full size, ignoring the image's aspect
            // ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(imageView, imageViewParams);
        }
    }


    @Override
    public FocusParams getFocusParams() {
        // A new FocusParams is built and stored in mFocusParams on every call instead of being
        // reused.
        mFocusParams = new FocusParams(
                1.0f,
                1.0f,
                0f,
                1.0f,
                0f,
                0f,
                12,
                200
        );
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_player_focused));
        mFocusParams.setFocusDrawable(focusDrawable);
        return mFocusParams;
    }

    @Override
    public View getFocusView() {
        return this;
    }

    @Override
    public void setContentListener(ContentListener listener, int index) {
        // One listener receives clicks, focus changes and key events; the index argument is not
        // used here.
        setOnClickListener(listener);
        setOnFocusChangeListener(listener);
        setOnKeyListener(listener);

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
    public boolean canInside() {
        return false;
    }

    @Override
    public CardViewItem getData() {
        return data;
    }

    @Override
    public void setData(CardViewItem data) {
        this.data = data;
        // data itself must be non-null because its card field is read; when card is null the image
        // keeps whatever it showed before.
        if(null != this.data.card){
            loadImg(data.card.imgUrl);
        }
    }

    public void loadImg(String imgUrl){
        // One gradient instance serves both as the image for an empty URL and as every placeholder
        // while loading.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                ColorPalette.colorDarkBlue,
                ColorPalette.colorNavy});

        // A null or empty URL skips the loader entirely and shows only the gradient.
        if(TextUtils.isEmpty(imgUrl)){
            imageView.setImageDrawable(drawable);
        } else {
            // LayoutSizeImageAware wraps imageView for the loader, and the same gradient fills all
            // three drawable slots.
            imageView.displayImageInAwareWithPlaceholders(imgUrl, new LayoutSizeImageAware(imageView),
                    0, drawable, drawable, drawable);
        }
    }

    @Override
    public RowData getRowData() {
        return null;
    }

    @Override
    public void initPosition(Rect bounds) {
        // Example: bounds left 100, top 50, right 400, bottom 250 give width() 300 and height()
        // 200, and ScaleUtil.scale is then applied to each value.
        this.bounds = bounds;
        width = ScaleUtil.scale(bounds.width());
        height = ScaleUtil.scale(bounds.height());
        // This runs after width and height are stored and before any setData, so imageView exists
        // when the card is bound.
        initView(getContext());
        int left = ScaleUtil.scale(bounds.left);
        int top = ScaleUtil.scale(bounds.top);
        // The cell takes the scaled size and is placed by scaled left and top margins inside its
        // parent.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(width, height);
        rootParams.leftMargin = left;
        rootParams.topMargin = top;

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

    @Override
    public int getPreviewLeftLength() {
        // Left and right preview lengths are always Integer.MAX_VALUE, whatever the data.
        return Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewRightLength() {
        return Integer.MAX_VALUE;
    }
}
