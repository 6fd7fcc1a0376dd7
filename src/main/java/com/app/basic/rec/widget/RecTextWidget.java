/*
 * A row cell that shows a rounded image with a centred title and two icons in its top corners, all
 * filled from a card item. initPosition scales the cell's bounds, builds the four children once
 * through initView, and places the cell by margins. setData needs those children. It loads the
 * image with all four corners at the default radius, sets the title when it has text, and resolves
 * the mark and tag-icon codes through AppShareManager config values. Focus uses a new FocusParams
 * with the common focus drawable. Top and bottom preview lengths come from the data when it is a
 * PreviewProvider, and are Integer.MAX_VALUE otherwise.
 */
package com.app.basic.rec.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.baseView.widget.BaseRecView;
import com.lib.card.model.CardViewItem;
import com.lib.common.R;
import com.lib.share.AppShareManager;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.listener.ContentListener;
import com.plugin.res.ResManager;

public class RecTextWidget extends BaseRecView implements IRowItemView<CardViewItem> {
    public RecTextWidget(Context context) {
        super(context);
    }

    public RecTextWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecTextWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Guards initView so the children are created and added only once, even when initPosition runs
     * again for the same view.
     */
    private boolean initialized = false;
    /**
     * Scaled size from the last initPosition call.
     */
    private int width;
    private int height;
    /**
     * The image and text children below are created by initView and stay null until initPosition
     * has run, so setData must come after it.
     */
    private NetFocusImageView imageView;
    private NetFocusImageView topLeftImage;
    private NetFocusImageView topRightImage;
    private FocusTextView titleView;
    /**
     * Card item from the last setData call, returned by getData and checked by the preview-length
     * methods.
     */
    CardViewItem data;

    protected Rect bounds;

    protected void initView(Context context) {
        if (!initialized) {
            initialized = true;
            // Makes the cell itself focusable, which getFocusView relies on by returning this.
            setFocusable(true);
            imageView = new NetFocusImageView(context);
            // FIT_XY stretches the image to the full cell, ignoring the image's aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Children are added in this order: image, title, right icon, left icon. Later
            // children draw above earlier ones, so the title and icons appear over the image.
            addView(imageView, imageViewParams);

            titleView = new FocusTextView(context);
            // The unit is raw pixels, so the value from ScaleUtil.scale(30) is used as-is with no
            // further density conversion.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(30));
            // The colour is ARGB white with alpha 0x66, so the title is drawn translucent.
            titleView.setTextColor(Color.parseColor("#66ffffff"));

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Wrap-content size plus CENTER_IN_PARENT keeps the title centred however long the
            // text is.
            titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(titleView, titleParams);

            topRightImage = new NetFocusImageView(context);
            // Right icon is scale(84) by scale(30), pinned to the top-right corner with scale(9)
            // margins on top and right.
            RelativeLayout.LayoutParams topRightParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(84), ScaleUtil.scale(30));
            topRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            topRightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            topRightParams.setMargins(0, ScaleUtil.scale(9), ScaleUtil.scale(9), 0);
            addView(topRightImage, topRightParams);

            topLeftImage = new NetFocusImageView(context);
            // Left icon is scale(81) by scale(66), pinned to the top-left corner with scale(9)
            // margins on left and top.
            RelativeLayout.LayoutParams topLeftParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(81), ScaleUtil.scale(66));
            topLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            topLeftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            topLeftParams.setMargins(ScaleUtil.scale(9), ScaleUtil.scale(9), 0, 0);
            addView(topLeftImage, topLeftParams);
        }
    }


    @Override
    public FocusParams getFocusParams() {
        // A new FocusParams is built on every call. It matches RecPlayWidget's except that the
        // first two values are 1.1f instead of 1.0f and a different focus drawable is used.
        mFocusParams = new FocusParams(
                1.1f,
                1.1f,
                0f,
                1.0f,
                0f,
                0f,
                12,
                200
        );
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused));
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
        // used.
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
    public CardViewItem getData() {
        return data;
    }

    @Override
    public void setData(CardViewItem data) {
        this.data = data;
        // data must be non-null because card is read from it; a null card leaves every child
        // showing what it showed before.
        if(null != this.data.card){
            int cornerRadius = DefaultValues.CORNER_RADIUS;
            // All four corner values equal the radius, so the placeholder is rounded like the
            // image loaded with that same radius below.
            Drawable defaultDraw = PosterLoader.createPlaceholder(new int[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius});

            // One placeholder drawable fills all three drawable slots of the load.
            imageView.displayImageWithPlaceholders(data.card.imgUrl, cornerRadius, defaultDraw, defaultDraw, defaultDraw);
            if (!TextUtils.isEmpty(data.card.title)) {
                titleView.setText(data.card.title);
            }

            // The mark code is a key whose app config value goes to displayImage. An empty code
            // clears the icon so it is not kept from an earlier setData call.
            if(!TextUtils.isEmpty(data.card.markCode)){
                topLeftImage.displayImage(AppShareManager.getInstance().getConfigValue(data.card.markCode));
            } else {
                topLeftImage.setImageDrawable(null);
            }

            // Same config lookup for the top-right icon, which is cleared when the tag-icon code
            // is empty.
            if (!TextUtils.isEmpty(data.card.tagIconCode)) {
                topRightImage.displayImage(AppShareManager.getInstance().getConfigValue(data.card.tagIconCode));
            } else {
                topRightImage.setImageDrawable(null);
            }
        }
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
    public RowData getRowData() {
        return null;
    }

    @Override
    public void initPosition(Rect bounds) {
        this.bounds = bounds;
        // Example: bounds 20,10 to 320,210 give width() 300 and height() 200, then ScaleUtil.scale
        // is applied to each.
        width = ScaleUtil.scale(bounds.width());
        height = ScaleUtil.scale(bounds.height());
        // Children are built here, so any setData call must come after the first initPosition.
        initView(getContext());
        int left = ScaleUtil.scale(bounds.left);
        int top = ScaleUtil.scale(bounds.top);
        // The cell takes the scaled size and is placed by scaled left and top margins within its
        // parent.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(width, height);
        rootParams.leftMargin = left;
        rootParams.topMargin = top;

        setLayoutParams(rootParams);
    }
}
