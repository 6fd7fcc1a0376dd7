/*
 * Shows a single full-size image tile with its own focus frame and shadow, for a card with no
 * title. initPosition sizes the view and calls initView once, and initView adds the image view
 * that fills the tile. setData only stores the card; the image comes from a separate loadNetImg
 * call, which needs imageView to exist already. Click, focus and key events all go to the supplied
 * ContentListener.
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

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.hm.playsdk.resource.ColorPalette;
import com.lib.baseView.rowview.templete.poster.base.LayoutSizeImageAware;
import com.lib.baseView.widget.BaseRecView;
import com.lib.card.model.CardViewItem;
import com.lib.common.R;
import com.lib.view.widget.NetFocusImageView;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.listener.ContentListener;
import com.plugin.res.ResManager;

public class RecPlayNoTitleWidget extends BaseRecView implements IRowItemView<CardViewItem> {
    CardViewItem data;
    private int width;
    private int height;
    /**
     * Guards initView so the image view is added only once, however many times initPosition runs.
     */
    private boolean INITED = false;

    public static final String listTag =  "VIEW_NO_TITLE_TAG";

    protected Rect bounds;

    public NetFocusImageView imageView;


    public RecPlayNoTitleWidget(Context context) {
        super(context);
    }

    public RecPlayNoTitleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecPlayNoTitleWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void initView(Context context) {
        // initView runs from initPosition; until then imageView is null and loadNetImg cannot be
        // used.
        if (!INITED) {
            INITED = true;
            setTag(listTag);
            imageView = new NetFocusImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(imageView, layoutParams);
        }
    }
    @Override
    public FocusParams getFocusParams() {
        // A new FocusParams with the player focus drawable is built on each call and also stored
        // in mFocusParams.
        this.mFocusParams = new FocusParams(1.00f, 1.00f, 0f, 1.00f, 0f, 0f,
                12,
                200);

        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_player_focused));
        mFocusParams.setFocusDrawable(focusDrawable);
        return this.mFocusParams;
    }
    @Override
    public void getShadowPaddingRect() {
        // Despite its name, this returns nothing; it stores the shadow padding in cachedRect.
        this.cachedRect = new Rect(ScaleUtil.scale(12), ScaleUtil.scale(4), ScaleUtil.scale(0), ScaleUtil.scale(20));
    }
    @Override
    public void getShadowDrawable() {
        // Stores the left video shadow in the focusDrawable field; nothing is returned.
        focusDrawable = ResManager.getInstance().getDrawable(R.drawable.vod_video_shadow_left);

    }
    @Override
    public boolean canInside() {
        // Returns false, whereas RecListWidget returns true.
        return false;
    }
    @Override
    public View getFocusView() {
        return this;
    }

    @Override
    public void setContentListener(ContentListener contentListener, int i) {
        // One listener receives click, focus and key callbacks; the int argument is ignored.
        setOnClickListener(contentListener);
        setOnFocusChangeListener(contentListener);
        setOnKeyListener(contentListener);
    }

    @Override
    public CardViewItem getData() {
        return this.data;
    }

    @Override
    public void setData(CardViewItem data) {
        // Only stores the card; nothing is drawn here, even when card is null.
        this.data = data;
        if (this.data.card == null) {

        }
    }
    public void loadNetImg(String netImg) {
        // A top-to-bottom gradient from dark blue to navy is shown alone for an empty URL and is
        // used as the placeholder while a URL loads; the image corner radius is 0.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ColorPalette.colorDarkBlue, ColorPalette.colorNavy});
        if (TextUtils.isEmpty(netImg)) {
            imageView.setImageDrawable(gradientDrawable);
        } else {
            imageView.displayImageInAwareWithPlaceholders(netImg, new LayoutSizeImageAware(imageView), 0, gradientDrawable, gradientDrawable, gradientDrawable);
        }
    }
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // On gaining focus the parent is invalidated so it redraws; losing focus triggers no
        // parent redraw.
        if (gainFocus) {
            View view = (View) getParent();
            if (view != null) {
                view.postInvalidate();
            }
        }
    }

    @Override
    public RowData getRowData() {
        return null;
    }

    @Override
    public void initPosition(Rect rect) {
        this.bounds = rect;

        // The rect is scaled into view pixels and used unchanged as size and margins; unlike the
        // nest tile, no extra space is added.
        int width = ScaleUtil.scale(rect.width());
        int height = ScaleUtil.scale(rect.height());
        this.width = width;
        this.height = height;
        initView(getContext());
        int left = ScaleUtil.scale(rect.left);
        int top = ScaleUtil.scale(rect.top);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        setLayoutParams(layoutParams);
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
