/*
 * Shows one poster card in a row as a focusable tile. The tile holds an image, an optional
 * unread-count badge and an optional update badge. setData drives the work: it sets the focus
 * highlight from the ItemStyle converter, builds the child views, starts the image load and shows
 * or hides the badges. A failed load is retried on a delay by calling setData again. Focus fade
 * callbacks record their progress in fadeProgress, which postDrawerAndItem reads to shape the
 * zoom. onDraw paints a shadow frame around the tile while it is unfocused, and recycleImg clears
 * the cached frame, the retry count and the cached recycler view.
 */
package com.lib.baseView.rowview.templete.poster.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.util.ShakeUtils;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.iview.IShakeView;
import com.lib.baseView.rowview.interpolator.FocusFadeEffect;
import com.lib.baseView.rowview.interpolator.PowerEaseOutInterpolator;
import com.lib.baseView.rowview.visual.DefaultItemStyle;
import com.lib.baseView.rowview.visual.ItemStyle;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.common.R;
import com.lib.service.Logger;
import com.lib.view.widget.NetFocusImageView;
import com.quadarix.rowreuse.baseview.RowItemView;
import com.quadarix.rowreuse.listener.ContentListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.plugin.res.ResManager;

public class PosterView extends RowItemView<CardViewItem> implements PreviewProvider, IShakeView, ConverterHolder {

    /**
     * Layout params for the tile itself, built in initPosition from the scaled card rect; the
     * image params below reuse the same scaled width and height.
     */
    protected RelativeLayout.LayoutParams layoutParams;
    protected Rect bounds;
    protected RelativeLayout.LayoutParams imageLayoutParams;
    protected int imageWidth;
    protected int imageHeight;
    protected Drawable focusDrawable;
    /**
     * Last fade step as cur / max, so it stays in 0..1 while cur runs from 0 to max; for example,
     * step 3 of 10 gives 0.3.
     */
    protected float fadeProgress;
    /**
     * Last scroll state from onScrollState; 0 means idle, and visiableFullOnScreen reports not
     * visible for any other value.
     */
    protected int scrollState;
    protected PosterDrawListener onDrawListener;
    protected NetFocusImageView posterImage;

    /**
     * focused mirrors the view's focus; fadingIn tells whether the latest fade callback was a
     * fade-in (true) or a fade-out (false).
     */
    private boolean focused, fadingIn, circle;
    private ItemStyle converter;
    private PositionCallback onItemFocusListener;
    private FocusRecyclerView recyclerView;
    /**
     * Number of retries already run for the current image; the failure listener stops posting
     * retries once it passes 3.
     */
    private int loadRetryCount;
    /**
     * Shadow frame rect cached by onDraw on first use and cleared in recycleImg, so a new size is
     * picked up after reuse.
     */
    private Rect focusFrameRect;

    protected FocusFadeEffect focusHelper=new FocusFadeEffect();
    protected Interpolator zoomInInterpolator = new PowerEaseOutInterpolator(4);
    protected Interpolator fadeInInterpolator = new PowerEaseOutInterpolator();
    protected Interpolator fadeOutInterpolator = new PowerEaseOutInterpolator(4);
    protected Interpolator alphaInInterpolator = new PowerEaseOutInterpolator(2);
    protected Interpolator transInInterpolator = new PowerEaseOutInterpolator(3);
    protected Interpolator heightInInterpolator = new PowerEaseOutInterpolator(4);
    protected Interpolator focusInterpolator = new CubicBezierInterpolator(0.4f, 0.6f, 0.64f, 1.07f);
    /**
     * Corner radii set from outside; when non-null, getRoundArray returns them instead of the
     * converter-derived radii.
     */
    private int [] userRoundArray;

    private FocusTextView   badgeText;
    private ImageView       updateBadge;

    public PosterView(Context context) {
        super(context);
        init();
    }

    public PosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PosterView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        setClipChildren(false);
        initFocus();
    }

    @Override
    public boolean canInside() {
        return false;
    }

    protected void initFocus() {
        setFocusable(true);
        // Default zoom of 1.15 on both axes; resetFocusParams replaces it per card size once
        // initPosition runs.
        mFocusParams = new FocusParams(1.15f, 1.15f, 0, 1);
        mFocusParams.setInterpolatorY(focusInterpolator);
        // The X interpolator is the fade effect itself, so the horizontal focus curve follows the
        // progress set in onDrawFadeInAnimation.
        mFocusParams.setInterpolatorX(focusHelper);
        setFocusParams(mFocusParams);
    }

    @Override
    public void setData(CardViewItem data) {
        // These hooks run before super.setData, so subclasses can adjust the item before the base
        // class stores it.
        dealSubjectCard(data);
        dealVirtualCard(data);

        super.setData(data);
        setTag(R.id.item_data_tag, data);
        // With an extra focus height set, the highlight padding is extended at the bottom by that
        // many units. For example, a highlight rect of (10,10,10,10) with a height of 20 becomes
        // (10,10,10,30).
        if (getConverter() != null && mFocusParams != null) {//焦点
            if(focusPaddingHeight!=0){
                Rect rect=getConverter().getHighlightRect(isCircle());
                Rect padding=new Rect(rect.left,rect.top,rect.right,rect.bottom+focusPaddingHeight);
                setFocusPadding(padding);
            }else
                setFocusPadding(new Rect(getConverter().getHighlightRect(isCircle())));
            setFocusDrawable(new FocusDrawable(getConverter().getHighlightDrawable(isCircle())));
            // The shadow drawable kept here is the one onDraw paints around the unfocused tile.
            focusDrawable = getConverter().getShadowDrawable(isCircle());
        }
        // addContentView must run before loadImg, because it creates posterImage, which the loader
        // draws into.
        addContentView(data.getCard());
        loadImg(data);
        /**红点**/
        if(data.needsMessageRedPoint()){
            // Badges appear only for selectable styles. When the style is not selectable, a badge
            // left visible from an earlier bind is not hidden by this branch.
            if(getConverter().isSelectable()){
                if(badgeText == null) {
                    initBadgeText();
                }
                badgeText.setVisibility(View.VISIBLE);
                // Counts above 99 are capped in the text: 150 shows "99+", while 7 shows "7".
                if(data.card.unreadCount > 99) {
                    badgeText.setText("99+");
                }else{
                    badgeText.setText(data.card.unreadCount+"");
                }
            }
        }else{
            if(badgeText != null) {
                badgeText.setVisibility(View.INVISIBLE);
            }
        }
        if(data.needsUpdateRedPoint()){
            if(getConverter().isSelectable()) {
                if (updateBadge == null) {
                    initUpdateBadge();
                }
                updateBadge.setVisibility(View.VISIBLE);
            }
        }else{
            if(updateBadge != null){
                updateBadge.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void setFocusDrawable(FocusDrawable data) {
        mFocusParams.setFocusDrawable(data);
    }

    protected void dealVirtualCard(CardViewItem itemData) {
        if (itemData != null && itemData.getCard() == null) {

        }
    }

    protected void dealSubjectCard(CardViewItem itemData) {
        if (itemData != null && itemData.getCard() == null) {

        }
    }

    /**
     * 加载图片
     */
    protected void loadImg(CardViewItem data){
        loadImgUrl(data.getCard().imgUrl);
    }

    /**
     * 加载图片
     */
    protected void loadImgUrl(String url) {
        // The same listener is used for every load, so each failure on this view goes through the
        // retry path below.
        PosterLoader.displayPoster(getConverter(), posterImage, url, getImgRecyleTag(),getRoundArray(), imageLoadingListener);
    }

    @Override
    public void recycleImg() {
        super.recycleImg();
        // Drops any pending retry so a recycled view does not reload the old card's image later.
        removeCallbacks(retryLoadRunnable);
        loadRetryCount =0;
        // Cancels the pending display task and puts the placeholder back into posterImage.
        recycleView(posterImage);
        focusFrameRect =null;
        recyclerView = null;
    }

    protected void recycleView(ImageView img) {
        recycleView(img, true);
    }

    /**
     * toDefault chooses between showing the rounded placeholder and clearing the image. Cancelling
     * first stops a late load result from overwriting the new drawable.
     */
    protected void recycleView(ImageView img, boolean toDefault) {
        if(img != null){
            ImageLoader.getInstance().cancelDisplayTask(img);
            if(toDefault){
                loadDefaultPosterImg(img);
            }else{
                img.setImageDrawable(null);
            }
        }
    }

    protected void loadDefaultPosterImg(ImageView imageView) {
        imageView.setImageDrawable(PosterLoader.createPlaceholder(getRoundArray()));
    }

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            Logger.getInstance().log("poster", "load failed:"
                    + (failReason == null ? "unknow" : failReason.getType()) + " :: " + s);
            // Failures with a count of 0 through 3 schedule a retry 5 seconds later, so one bind
            // gets at most four retries after the first attempt.
            if (loadRetryCount <= 3) {
                postDelayed(retryLoadRunnable, 5000);
            }
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            Logger.getInstance().log("poster", "onLoadingCancelled: " + s);
        }
    };

    private Runnable retryLoadRunnable = new Runnable() {
        @Override
        public void run() {
            // The retry is skipped for non-selectable styles. Each retry rebinds the whole item
            // through setData, not only the image.
            if (getConverter() != null && getConverter().isSelectable()) {
                loadRetryCount++;
                setData(getData());
            }
        }
    };

    protected void addContentView(CardItem data) {
        addPostImgView();
        // Badges are built up front for selectable styles but stay INVISIBLE until setData decides
        // to show them.
        if (getConverter().isSelectable()) {
            initBadgeText();
            initUpdateBadge();
        }
    }

    protected void addPostImgView() {
        // The image view is created once and kept across rebinds; its size starts from whatever
        // imageWidth and imageHeight are at that moment.
        if (posterImage == null) {
            posterImage = new NetFocusImageView(getContext());
            posterImage.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            addView(posterImage, imageLayoutParams);
            posterImage.setImageDrawable(PosterLoader.createPlaceholder(getRoundArray()));
        }
    }

    @Override
    public void initPosition(Rect rect) {
        // The rect is in design units. Every length is passed through ScaleUtil.scale before it
        // becomes layout params, and the same scaled size is used for both the tile and the image.
        bounds = rect;
        imageWidth = ScaleUtil.scale(rect.width());
        imageHeight = ScaleUtil.scale(rect.height());
        int x = ScaleUtil.scale(rect.left);
        int y = ScaleUtil.scale(rect.top);
        layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        // The image params are resized before the tile params are applied, so an image made before
        // positioning matches the new size.
        redressImgParams();
        // The zoom choice uses the unscaled rect, so it depends on design size, not on pixel size.
        resetFocusParams(rect);
        setLayoutParams(layoutParams);
    }

    protected void resetFocusParams(Rect rect) {
        if (mFocusParams != null) {
            float scale = rect.width() * rect.height();
            float s ;
            // Wide cards come first. A card 1016 or more wide gets 1.05. A card under 52900 in
            // area (for example 200x200 = 40000) gets 1.18. One over 240000 (for example 500x500 =
            // 250000) gets 1.07. Everything else gets 1.15.
            if(rect.width() >= 1016){
                s = 1.05f;
            }else if(scale < 52900){
                s = 1.18f;
            }else if(scale > 240000){
                s = 1.07f;
            }else{
                s = 1.15f;
            }
            mFocusParams.setScaleX(s);
            mFocusParams.setScaleY(s);
        }
    }

    protected void redressImgParams() {
        if(imageLayoutParams != null){
            imageLayoutParams.width = imageWidth;
            imageLayoutParams.height = imageHeight;
            posterImage.setLayoutParams(imageLayoutParams);
        }
    }

    /**
     * 多卡时返回当前索引对应的子卡，索引越界时重置为0
     */
    public CardItem getCurrentCardInfo(){
        // When the index is out of range, the reset to 0 is written back into the card, so later
        // calls see index 0.
        CardItem info = getData().card;
        if(info.subCards == null || info.subCards.size() == 0){
            return info;
        }
        if(info.extraInt < 0 || info.extraInt >= info.subCards.size()){
            info.extraInt = 0;
        }
        return info.subCards.get(info.extraInt);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (onItemFocusListener != null) {
            // The position callback runs before the view's own focused flag is updated.
            onItemFocusListener.onItemPositionChanged(gainFocus, direction, previouslyFocusedRect);
        }
        onFocusChange(gainFocus);
        if(!gainFocus){
            // Any running shake is stopped when focus is lost, so the tile does not keep moving
            // while unfocused.
            ShakeUtils.stopShake(this);
        }
    }

    protected void onFocusChange(boolean flag) {
        focused = flag;
    }

    @Override
    public void onDrawFadeInAnimation(int cur, int max) {
        super.onDrawFadeInAnimation(cur, max);
        fadeProgress = (float) cur / max;
        focusHelper.setProgress(fadeProgress);
        // Marks a fade-in, which postDrawerAndItem reads when it recomputes the horizontal focus
        // scale.
        fadingIn = true;
        if (onDrawListener != null) {
            onDrawListener.onDrawFadeInAnimation(cur, max);
        }

    }

    /**
     * Extra height, in design units, added below the tile for the focus frame and the shadow. When
     * it is non-zero, it also moves the zoom pivot and the shake target.
     */
    private int focusPaddingHeight;

    @Override
    public void postDrawerAndItem(BaseFocusDrawer drawer, FocusItem item) {
        super.postDrawerAndItem(drawer, item);
        if(focusPaddingHeight!=0){
            // With extra height, the pivot moves down by half the scaled extra height, so the zoom
            // is centred on the tile plus the extended area.
            setPivotX(getWidth() / 2.0f);
            setPivotY((getHeight()+ ScaleUtil.scale(focusPaddingHeight)) / 2.0f);
        }

        if (fadingIn && item!=null && item.focusX >= 0) {
            // During a fade-in, focusX goes from scaleX toward scaleY along an eased curve of
            // fadeProgress. Items with a negative focusX are left unchanged.
            item.focusX = mFocusParams.getScaleX() + (mFocusParams.getScaleY() - mFocusParams.getScaleX()) * fadeInInterpolator.getInterpolation(fadeProgress);
        }
        if (onDrawListener != null) {
            onDrawListener.postDrawerAndItem(drawer, item);
        }
    }

    @Override
    public void onDrawFadeOutAnimation(int cur, int max) {
        super.onDrawFadeOutAnimation(cur, max);
        fadeProgress = (float) cur / max;
        fadingIn = false;
        if (onDrawListener != null) {
            onDrawListener.onDrawFadeOutAnimation(cur, max);
        }
    }

    protected FocusRecyclerView peekRecycleView(View view) {
        // Returns the cached recycler view once found. Otherwise it walks up the parents until it
        // finds a FocusRecyclerView or a parent that is not a View.
        if (recyclerView != null) {
            return recyclerView;
        }
        if (view != null && view instanceof FocusRecyclerView) {
            return (FocusRecyclerView) view;
        }
        ViewParent parent = view.getParent();
        if (parent != null && parent instanceof View) {
            return peekRecycleView((View) parent);
        }

        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shadow frame is drawn only while the tile is unfocused; once focused, the focus
        // drawer supplies the highlight.
        if (!focused && getConverter().isSelectable() && focusDrawable != null) {
            if (focusFrameRect == null) {
                focusFrameRect = getFocusFrameRect();
            }
            focusDrawable.setBounds(focusFrameRect);
            focusDrawable.draw(canvas);
        }
    }

    protected Rect getFocusFrameRect() {
        // The frame is the tile bounds grown outward by the scaled shadow padding. The extra focus
        // height is added to the bottom before scaling. For example, a 300x200 tile with padding
        // (15,7,15,24) at scale 1 gives (-15,-7,315,224).
        Rect orgRect = new Rect(0, 0, getWidth(), getHeight());
        Rect padding;
        if (getConverter() != null) {
            padding = getConverter().getShadowRect(isCircle());
        } else {
            padding = new Rect(15, 7, 15, 24);
        }
        padding = new Rect(
                ScaleUtil.scale(padding.left), ScaleUtil.scale(padding.top),
                ScaleUtil.scale(padding.right), ScaleUtil.scale(padding.bottom+focusPaddingHeight));
        return new Rect(orgRect.left - padding.left, orgRect.top - padding.top,
                orgRect.right + padding.right, orgRect.bottom + padding.bottom);
    }

    @Override
    public void setContentListener(ContentListener contentListener, int index) {
        setOnClickListener(contentListener);
        setOnFocusChangeListener(contentListener);
        setOnKeyListener(contentListener);
        setTag(R.id.item_position_tag, index);
    }

    @Override
    public View getShakeView() {
        // With extra focus height, the parent shakes instead of the tile, and getShakeFocusParams
        // returns a neutral 1.0 scale for it.
        return focusPaddingHeight!=0?(View)getParent():this;
    }

    @Override
    public FocusParams getShakeFocusParams() {
        return focusPaddingHeight==0?getFocusParams():(new FocusParams(1.0f, 1.0f, 0, 1));
    }

    @Override
    public void onShakeCancle() {
        // Resets whichever view getShakeView picked, so the reset matches the view that was
        // shaken.
        View shakeView = getShakeView();
        shakeView.setTranslationX(0);
        shakeView.setTranslationY(0);
        shakeView.setScaleX(1.0f);
        shakeView.setScaleY(1.0f);
    }

    @Override
    public boolean isShakeAble(int keyCode) {
        return true;
    }

    @Override
    public void onScrollState(int scrollState) {
        super.onScrollState(scrollState);
        this.scrollState = scrollState;
        // When scrolling stops (state 0) on an unfocused tile, a redraw is requested so onDraw can
        // paint the shadow frame.
        if (!focused && this.scrollState == 0) {
            postInvalidate();
        }
    }

    protected boolean visiableOnScreen(boolean inScroll) {
        return visiableFullOnScreen(inScroll, false);
    }

    protected boolean visiableFullOnScreen(boolean inScroll, boolean fullScreen) {
        // While inScroll is set and the list is moving, the view counts as not visible without
        // measuring. Otherwise it is either fully on screen or at least partly on screen,
        // depending on fullScreen.
        if (inScroll && scrollState != 0) {
            return false;
        }
        int height = getHeight();
        int realHeight = clipToScreen(height);
        return fullScreen ? realHeight == height : realHeight > 0;
    }

    private int clipToScreen(int height) {
        int[] positions = new int[2];
        getLocationOnScreen(positions);
        int offsetY = positions[1];
        // Also caches the enclosing recycler view as a side effect of the visibility check;
        // recycleImg clears that cache.
        recyclerView = peekRecycleView(this);
        // Returns the visible height. A tile 200 tall at y = -50 shows 150. At y = 1000 on a
        // screen 1080 tall it shows 80. A result of 0 or less means the tile is off screen.
        if (offsetY < 0) {
            return height + offsetY;
        } else {
            if (offsetY+height > ScaleUtil.screenHeight) {
                return ScaleUtil.screenHeight - offsetY;
            }
        }
        return height;
    }

    public boolean isCircle() {
        return circle;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    /**
     * 设置转化器
     */
    @Override
    public void setConverter(ItemStyle converter) {
        this.converter = converter;
    }

    @Override
    public ItemStyle getConverter() {
        // Never returns null: without an explicit converter, the shared default style is used.
        return converter == null ? DefaultItemStyle.getInstance() : converter;
    }

    public int[] getRoundArray() {
        return getUserRoundArray(true);
    }

    public int[] getUserRoundArray(boolean useSpecial){
        int[] result = null;
        if(useSpecial && userRoundArray !=null){
            return userRoundArray;
        }
        if(isCircle()){
            // A circle is expressed as a single radius of Integer.MAX_VALUE. Other shapes get four
            // equal radii from the converter's spacing for the current data.
            return new int[]{Integer.MAX_VALUE};
        }else if(getConverter() != null){
            int r = getConverter().getSpacing(getData());
            return new int[]{r, r, r, r};
        }
        return result;
    }

    public void setUserRoundArray(int [] arr){
        this.userRoundArray = arr;
    }

    /**
     * PosterDrawListener
     */
    public void setOnDrawListener(PosterDrawListener listener) {
        onDrawListener = listener;
    }

    @Override
    public int getPreviewTopLength() {
        // Each preview length is taken from the data when it implements PreviewProvider; otherwise
        // Integer.MAX_VALUE is returned.
        if (getData() instanceof PreviewProvider) {
            return ((PreviewProvider) getData()).getPreviewTopLength();
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewBottomLength() {
        if (getData() instanceof PreviewProvider) {
            return ((PreviewProvider) getData()).getPreviewBottomLength();
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewLeftLength() {
        if (getData() instanceof PreviewProvider) {
            return ((PreviewProvider) getData()).getPreviewLeftLength();
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewRightLength() {
        if (getData() instanceof PreviewProvider) {
            return ((PreviewProvider) getData()).getPreviewRightLength();
        }
        return Integer.MAX_VALUE;
    }

    public void setOnItemFocusListener(PositionCallback listener) {
        this.onItemFocusListener = listener;
    }

    private void initBadgeText(){
        if(badgeText == null) {
            badgeText = new FocusTextView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.topMargin = ScaleUtil.scale(4);
            layoutParams.rightMargin = ScaleUtil.scale(12);
            badgeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(23));
            badgeText.setTextColor(Color.parseColor("#FFFFFF"));
            badgeText.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.redpoint_messge));
            // Padding is scaled against a 1920x1080 reference, width and height separately. On a
            // 1280x720 screen both factors are about 0.667, giving 8 px horizontally and 6 px
            // vertically.
            float density1080 = ScaleUtil.screenHeight / 1080.0f;
            float density1920 = ScaleUtil.screenWidth / 1920.0f;
            badgeText.setPadding((int)(12*density1920),(int)(10*density1080),(int)(12*density1920),(int)(10*density1080));
            addView(badgeText, layoutParams);
            // Created hidden; setData makes it visible only when the card needs a message red
            // point.
            badgeText.setVisibility(View.INVISIBLE);
        }
    }

    private void initUpdateBadge(){
        if(updateBadge == null) {
            updateBadge = new NetFocusImageView(getContext());
            updateBadge.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(67), ScaleUtil.scale(52));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.topMargin = ScaleUtil.scale(4);
            layoutParams.rightMargin = ScaleUtil.scale(12);
            updateBadge.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.redpoint_update));
            addView(updateBadge, layoutParams);
            // Created hidden, in the same top-right spot as the message badge; setData shows it
            // only when an update red point is needed.
            updateBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置焦点图的额外高度差.
     */
    public void setFocusPaddingHeight(int focusPaddingHeight) {
        this.focusPaddingHeight = focusPaddingHeight;
    }
}
