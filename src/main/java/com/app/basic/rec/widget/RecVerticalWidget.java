/*
 * Shows a poster card inside a reusable row. The row calls initPosition with the card's bounds,
 * which runs initView and then sizes the outer view and the poster area. setData then fills the
 * poster, title, tag, corner mark and bottom text from a CardViewItem. The outer view is taller
 * than the poster, and the shadow and focus padding methods take that extra height back off.
 * Click, focus and key events all go straight to the ContentListener, and preview lengths come
 * from the data when it is a PreviewProvider.
 */
package com.app.basic.rec.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.lib.baseView.rowview.templete.poster.base.LayoutSizeImageAware;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.baseView.widget.BaseVerticalView;
import com.lib.card.model.CardViewItem;
import com.lib.share.AppShareManager;
import com.lib.util.DefaultValues;
import com.lib.util.TextFitUtil;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.listener.ContentListener;

public class RecVerticalWidget extends BaseVerticalView implements IRowItemView<CardViewItem> {
    protected Rect bounds;
    CardViewItem data;

    private int itemWidth;
    private int itemHeight;

    public RecVerticalWidget(Context context) {
        super(context);
    }

    public RecVerticalWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecVerticalWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setContentListener(ContentListener listener, int position) {
        // All three event kinds go to the same listener, and the position argument is not used.
        this.setOnClickListener(listener);
        this.setOnFocusChangeListener(listener);
        this.setOnKeyListener(listener);
    }

    @Override
    public CardViewItem getData() {
        return data;
    }

    @Override
    public void setData(CardViewItem viewData) {
        // data is stored before the null check, so when card is null getData returns the new item
        // while the views keep their previous content.
        data = viewData;
        if(data.card != null){

            int placeColor = DefaultValues.DEFAULT_COLOR;
            // One placeholder drawable, built from four copies of the default color, is passed in
            // all three drawable slots of displayPoster.
            Drawable placeDrawable = PosterLoader.createPlaceholder(new int[]{placeColor, placeColor, placeColor, placeColor});
            PosterLoader.displayPoster(data.card.imgUrl, new LayoutSizeImageAware(backgroundImage), placeColor, placeDrawable, placeDrawable, placeDrawable);

            // An empty or null title sets empty text, so a reused view does not keep an old title.
            if (!TextUtils.isEmpty(data.card.title)) {
                titleView.setText(data.card.title);
            } else {
                titleView.setText("");
            }

            // Tag and corner images are cleared when their key is empty, so a reused view shows no
            // image left over from earlier data.
            if(!TextUtils.isEmpty(data.card.tagIconCode)){
                tagImage.loadImage(AppShareManager.getInstance().getConfigValue(data.card.tagIconCode));
            } else {
                tagImage.setImageDrawable(null);
            }

            if(!TextUtils.isEmpty(data.card.markCode)){
                cornerMarkImage.loadImage(AppShareManager.getInstance().getConfigValue(data.card.markCode));
            } else {
                cornerMarkImage.setImageDrawable(null);
            }

            // Without update info the bottom text is hidden, so a reused view shows no earlier text.
            if(data.hasUpdateInfo()){
                // programInfo is shown only when update info exists and the text is non-empty;
                // TextFitUtil.highlightDigits picks out its digits in white.
                if(!TextUtils.isEmpty(data.card.programInfo)){
                    bottomTextView.setVisibility(VISIBLE);
                    SpannableString ss = TextFitUtil.highlightDigits(data.card.programInfo, Color.WHITE);
                    bottomTextView.setText(ss);
                } else {
                    bottomTextView.setVisibility(INVISIBLE);
                }
            } else {
                bottomTextView.setVisibility(INVISIBLE);
            }


        }

    }

    @Override
    public RowData getRowData() {
        return null;
    }

    @Override
    public void initPosition(Rect bounds) {
        this.bounds = bounds;
        itemWidth = ScaleUtil.scale(bounds.width());
        itemHeight = ScaleUtil.scale(bounds.height());

        // initView must run before rootLayout is read below, or its layout params are not
        // available.
        initView(getContext());

        int left = ScaleUtil.scale(bounds.left);
        int top = ScaleUtil.scale(bounds.top);

        // The outer view is 46 taller than the poster area, which leaves room below the poster;
        // rootLayout keeps the poster size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight + ScaleUtil.scale(46));
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;

        // rootLayout gets the bare poster size. If scale leaves values unchanged, bounds of 200 by
        // 300 give an outer view of 200 by 346 and a poster area of 200 by 300.
        RelativeLayout.LayoutParams areaParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        areaParams.width = itemWidth;
        areaParams.height = itemHeight;
        rootLayout.setLayoutParams(areaParams);

        setLayoutParams(layoutParams);
    }

    @Override
    public void getShadowPaddingRect() {
        // Subtracts the same 46 extra height so the shadow fits the poster rather than the whole
        // view.
        cachedRect = new Rect(shadowPaddingLeft, shadowPaddingTop, shadowPaddingRight, shadowPaddingBottom - ScaleUtil.scale(46));
    }

    @Override
    public Rect getPaddingRect() {
        // Unlike the shadow rect, the 46 here is not passed through ScaleUtil.scale.
        mFocusPadding = new Rect(focusPaddingLeft, focusPaddingTop, focusPaddingRight, focusPaddingBottom - 46);
        return mFocusPadding;
    }

    @Override
    public int getPreviewTopLength() {
        // Integer.MAX_VALUE means no preview length, the same marker that RecVSListWidget checks
        // for.
        return this.getData() instanceof PreviewProvider ? this.getData().getPreviewTopLength() : Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewBottomLength() {
        // Before setData, getData returns null, which is not an instance of PreviewProvider, so
        // Integer.MAX_VALUE is returned.
        return this.getData() instanceof PreviewProvider ? this.getData().getPreviewBottomLength() : Integer.MAX_VALUE;
    }

    @Override
    public void recycleImg() {
        // Only the poster image is released; the tag and corner images stay until the next
        // setData.
        backgroundImage.setImageDrawable(null);
    }

    @Override
    public String getImgRecyleTag() {
        return null;
    }

    @Override
    public void setImgRecyleTag(String tag) {

    }

    /**
     * Scroll state is ignored, so the poster loads as soon as setData runs. RecVSListWidget
     * instead waits for scrolling to stop.
     */
    @Override
    public void onScrollState(int state) {

    }

    @Override
    public View getFocusView() {
        // The whole card is the focus target.
        return this;
    }
}
