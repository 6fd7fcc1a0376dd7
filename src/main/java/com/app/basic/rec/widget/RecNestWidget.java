/*
 * Shows a layered poster with up to three images, a background plus a bottom and a top layer,
 * taken from the card's childItems. initPosition must run first: it builds the views through
 * initView and makes the view scale(50) taller and shifted up, so a layer can extend above the
 * tile. setData then loads each layer's image and sets its pivot from the child's
 * animationPosition. Click and key events go straight to the ContentListener, and focus changes
 * are forwarded from onFocusChanged.
 */
package com.app.basic.rec.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.baseView.rowview.templete.poster.base.LayoutSizeImageAware;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.baseView.widget.BaseNestView;
import com.lib.card.model.CardChild;
import com.lib.card.model.CardViewItem;
import com.lib.util.DefaultValues;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.listener.ContentListener;

public class RecNestWidget extends BaseNestView implements IRowItemView<CardViewItem> {
    protected Rect bounds;
    CardViewItem data;
    /**
     * Kept because onFocusChanged forwards to it, so setContentListener must run before the view
     * can gain focus.
     */
    private ContentListener contentListener;
    private int width;
    private int height;

    public RecNestWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecNestWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecNestWidget(Context context) {
        super(context);
    }

    @Override
    public void setContentListener(ContentListener contentListener, int i) {
        this.contentListener = contentListener;
        setOnClickListener(contentListener);
        setOnKeyListener(contentListener);
    }
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Notifies the listener after the base class has handled focus; there is no null check on
        // contentListener.
        contentListener.onFocusChange(this,gainFocus);
    }

    @Override
    public CardViewItem getData() {
        return this.data;
    }

    @Override
    public void setData(CardViewItem data) {
        this.data = data;
        // Images load only when the card has at least one child item; otherwise the previous
        // images stay in place.
        if(this.data.card!=null&& data.card.childItems!=null&& data.card.childItems.size()>0){
            int defRadius = DefaultValues.CORNER_RADIUS;
            int[] blurLiveRect = {defRadius, defRadius, defRadius, defRadius};
            Drawable drawable = PosterLoader.createPlaceholder(blurLiveRect);
            CardChild cardChild = null;
            for(int id = 0; id < data.card.childItems.size(); id++){
                cardChild = data.card.childItems.get(id);
                // The order in childItems decides the layer: child 0 is the background and sets
                // the focus pivot with scale 1.1, child 1 is the bottom layer and child 2 the top
                // layer. Any further children are skipped.
                if(id == 0){
                    int pivotInt = getPivotValue(cardChild);
                    setFocusParams(pivotInt,0,0,1.1f);
                    backgroundImage.displayImageInAwareWithPlaceholders(cardChild.childrenViewUrl,new LayoutSizeImageAware(backgroundImage),defRadius,drawable,drawable,drawable);
                }else if(id == 1){
                    int pivotInt = getPivotValue(cardChild);
                    // The bottom layer always gets pivot 2, no matter what its own
                    // animationPosition is.
                    setNestPivot(2);
                    bottomImage.displayImageInAware(cardChild.childrenViewUrl,new LayoutSizeImageAware(bottomImage),defRadius);
                }else if(id == 2){
                    int pivotInt = getPivotValue(cardChild);
                    setNestSecPivot(pivotInt);
                    topImage.displayImageInAware(cardChild.childrenViewUrl,new LayoutSizeImageAware(topImage),defRadius);
                }


            }
        }

    }

    @Override
    public Rect getPaddingRect() {
        // A new Rect is built from the current focus padding on each call and also stored in
        // shadowPaddingRect.
        shadowPaddingRect = new Rect(focusPaddingLeft,focusPaddingTop,focusPaddingRight,focusPaddingBottom);
        return shadowPaddingRect;
    }
    private int getPivotValue(CardChild cardChild){
        // Maps animationPosition to a pivot code: 1 to 2, 2 to 4, 3 to 3, and any other value to
        // 1.
        int pivotInt =1;
        switch (cardChild.animationPosition){
            case 1:
                pivotInt = 2;
                break;
            case 2:
                pivotInt = 4;
                break;
            case 3:
                pivotInt = 3;
                break;
        }
        return pivotInt;
    }

    @Override
    public RowData getRowData() {
        return null;
    }

    @Override
    public void initPosition(Rect rect) {
        this.bounds = rect;
        int width = ScaleUtil.scale(rect.width());
        int height = ScaleUtil.scale(rect.height());
        this.width = width;
        this.height = height;
        initView(getContext());
        int left = ScaleUtil.scale(rect.left);
        int top = ScaleUtil.scale(rect.top);

        // The view is scale(50) taller and starts scale(50) higher than the rect; e.g. top 200 and
        // height 300 at scale 1 give a view from 150 to 500 with the images at 200–500.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height+ScaleUtil.scale(50));
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top-ScaleUtil.scale(50);
        setLayoutParams(layoutParams);
        FrameLayout.LayoutParams backgroundImageLayoutParams = (FrameLayout.LayoutParams)shadowImage.getLayoutParams();
        backgroundImageLayoutParams.width = width;
        backgroundImageLayoutParams.height = height;
        // The shadow, background and top images are moved down by the same scale(50), so they fill
        // the original rect.
        backgroundImageLayoutParams.topMargin = ScaleUtil.scale(50);
        shadowImage.setLayoutParams(backgroundImageLayoutParams);
        FrameLayout.LayoutParams focusImageLayoutParams = (FrameLayout.LayoutParams)backgroundImage.getLayoutParams();
        focusImageLayoutParams.width = width;
        focusImageLayoutParams.height = height;
        focusImageLayoutParams.topMargin = ScaleUtil.scale(50);
        backgroundImage.setLayoutParams(focusImageLayoutParams);
        // The nest layer gets the full enlarged height, so it can use the extra scale(50) above
        // the tile.
        setNestLayoutParams(width,height+ScaleUtil.scale(50));
        FrameLayout.LayoutParams topImageLayoutParams = (FrameLayout.LayoutParams)topImage.getLayoutParams();
        topImageLayoutParams.width = width;
        topImageLayoutParams.height = height;
        topImageLayoutParams.topMargin = ScaleUtil.scale(50);
        topImage.setLayoutParams(topImageLayoutParams);
    }

    @Override
    public int getPreviewTopLength() {
        // Reports Integer.MAX_VALUE unless the bound data is a PreviewProvider.
        return this.getData() instanceof PreviewProvider ? this.getData().getPreviewTopLength() : Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewBottomLength() {
        return this.getData() instanceof PreviewProvider ? this.getData().getPreviewBottomLength() : Integer.MAX_VALUE;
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
}
