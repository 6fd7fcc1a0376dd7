/*
 * Cycles the sub-card images of a CardViewItem through an ImageSwitcher, sliding a new image in
 * from the right every 5000 ms. setData builds the switcher once. It then calls configure to
 * collect the URLs and startAutoSwitch to load the current image, preload the next one and
 * schedule the first switch. Each MSG_SWITCH on the handler runs switchToNext. That shows the
 * preloaded view, saves currentIndex into the card's extraInt so a later setData resumes from
 * there, and schedules the next switch. When the slide-in animation ends, the following image is
 * preloaded into the view that is now hidden. Switches happen only while the view is partly on
 * screen, and recycling or detaching clears every pending message.
 */
package com.app.basic.rec.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.app.basic.vod.VodTemplateHelper;
import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.baseView.rowview.templete.poster.base.LayoutSizeImageAware;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.baseView.widget.BaseRecView;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.listener.ContentListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecCarouselPosterWidget extends BaseRecView implements Animation.AnimationListener,
        ViewSwitcher.ViewFactory, IRowItemView<CardViewItem> {
    private static final int MSG_SWITCH = 0;

    protected Rect bounds;
    CardViewItem data;
    private int width;
    private int height;
    int placeholderColor = DefaultValues.DEFAULT_COLOR;
    /**
     * Four copies of the placeholder colour, in the form PosterLoader.createPlaceholder takes.
     */
    int[] placeholderColors = new int[]{placeholderColor, placeholderColor, placeholderColor, placeholderColor};


    private ImageSwitcher imageSwitcher;
    private List<String> imageUrls;
    /**
     * Index of the image last loaded. getNextLoadIndex advances it as a side effect, so after each
     * preload it points at the image that the next switch will show.
     */
    private int currentIndex = 0;
    private FocusRecyclerView recycleView;
    private int scrollState;

    public RecCarouselPosterWidget(Context context) {
        super(context);
        setClipChildren(true);
    }

    public RecCarouselPosterWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(true);
    }

    public RecCarouselPosterWidget(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(true);
    }

    @Override
    public void setContentListener(ContentListener l, int position) {
        setOnClickListener(l);
        setOnFocusChangeListener(l);
        setOnKeyListener(l);
    }

    /**
     * Null or empty URLs are stored as an empty string, so each list position still matches its
     * sub-card.
     */
    private void configure() {
        currentIndex = 0;
        imageUrls = new ArrayList<>();
        for (CardItem subCard : getData().getCard().subCards) {
            imageUrls.add(TextUtils.isEmpty(subCard.imgUrl) ? "" : subCard.imgUrl);
        }
    }

    /**
     * The saved extraInt sets the start position. With an empty URL list, any pending switch is
     * cancelled and nothing is loaded.
     */
    private void startAutoSwitch() {
        currentIndex = getData().card.extraInt;
        if (imageUrls.isEmpty()) {
            handler.removeMessages(MSG_SWITCH);
            return;
        }
        // load current img
        Drawable defaultImg = VodTemplateHelper.createDefaultBackground();
        final NetFocusImageView currentView = (NetFocusImageView) imageSwitcher.getCurrentView();
        final NetFocusImageView nextView = (NetFocusImageView) imageSwitcher.getNextView();
        currentView.loadImageWithAware(imageUrls.get(currentIndex), new LayoutSizeImageAware(currentView), placeholderColor, defaultImg, defaultImg, defaultImg);
        // preload next img
        nextView.loadImageWithAware(imageUrls.get(getNextLoadIndex()), new LayoutSizeImageAware(nextView), placeholderColor, defaultImg, defaultImg, defaultImg);
        // The old message is removed before a new one is sent, so at most one switch is pending at
        // a time.
        handler.removeMessages(MSG_SWITCH);
        handler.sendEmptyMessageDelayed(MSG_SWITCH, 5000);
    }

    /**
     * This Handler is bound to the looper of the thread that constructs the view. Every switch is
     * driven by the delayed MSG_SWITCH messages it receives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SWITCH:
                    switchToNext();
                    break;
            }
        }
    };

    @Override
    public CardViewItem getData() {
        return data;
    }

    @Override
    public void setData(CardViewItem newData) {
        data = newData;
        // The switcher and its animations are built only on the first bind and are reused when the
        // row is rebound.
        if (imageSwitcher == null) {
            imageSwitcher = new ImageSwitcher(getContext());
            // ViewSwitcher.setFactory calls makeView twice. The two image views then take turns as
            // the current view and the next view.
            imageSwitcher.setFactory(this);
            // The incoming image moves from one parent width to the right into place, and the
            // outgoing image moves one parent width to the left; each move lasts 300 ms.
            TranslateAnimation inAnim =
                    new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                            TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f);
            inAnim.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1));
            inAnim.setDuration(300);
            // Only the incoming animation has the listener, so onAnimationEnd runs once per
            // switch.
            inAnim.setAnimationListener(this);
            imageSwitcher.setInAnimation(inAnim);
            TranslateAnimation outAnim =
                    new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, -1f,
                            TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f);
            outAnim.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1));
            outAnim.setDuration(300);
            imageSwitcher.setOutAnimation(outAnim);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(imageSwitcher, layoutParams);
        }
        configure();
        startAutoSwitch();
    }

    @Override
    public RowData getRowData() {
        return null;
    }

    /**
     * Bounds come in design units and are scaled to pixels. The item is placed by RelativeLayout
     * margins taken from the bounds' left and top.
     */
    @Override
    public void initPosition(Rect bounds) {
        this.bounds = bounds;
        width = ScaleUtil.scale(bounds.width());
        height = ScaleUtil.scale(bounds.height());
        int leftMargin = ScaleUtil.scale(bounds.left);
        int topMargin = ScaleUtil.scale(bounds.top);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        setLayoutParams(params);
    }

    /**
     * If the bound data implements PreviewProvider, its value is passed on; otherwise the range is
     * unbounded.
     */
    @Override
    public int getPreviewTopLength() {
        return getData() instanceof PreviewProvider ? getData().getPreviewTopLength() : Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewBottomLength() {
        return getData() instanceof PreviewProvider ? getData().getPreviewBottomLength() : Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewLeftLength() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getPreviewRightLength() {
        return Integer.MAX_VALUE;
    }

    /**
     * Removes every pending switch, so the carousel stays still until setData or a scroll state of
     * 0 schedules it again.
     */
    @Override
    public void recycleImg() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public String getImgRecyleTag() {
        return null;
    }

    @Override
    public void setImgRecyleTag(String tag) {

    }


    /**
     * When state 0 is reported, no switch is pending and the view is visible, the 5000 ms timer is
     * scheduled again. This restarts a carousel that switchToNext stopped while the view was off
     * screen.
     */
    @Override
    public void onScrollState(int scrollState) {
        this.scrollState = scrollState;
        if (scrollState == 0) {
            if (!handler.hasMessages(MSG_SWITCH) && visiableOnScreen(false)) {
                handler.sendEmptyMessageDelayed(MSG_SWITCH, 5000);
            }
        }
    }

    @Override
    public View getFocusView() {
        return this;
    }

    protected void recycleView(ImageView view) {
        recycleView(view, true);
    }

    /**
     * The pending image load is cancelled first, so it cannot replace the drawable set here.
     */
    protected void recycleView(ImageView view, boolean isRetainDrawable) {
        if (view != null) {
            ImageLoader.getInstance().cancelDisplayTask(view);
            if (isRetainDrawable) {
                view.setImageDrawable(PosterLoader.createPlaceholder(placeholderColors));
            } else {
                view.setImageDrawable(null);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * After a slide-in, getNextLoadIndex advances the index and the image after the shown one is
     * loaded into the now hidden view. For example, with 3 images and image 1 on screen, image 2
     * is loaded.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // preload next img
        Drawable defaultImg = VodTemplateHelper.createDefaultBackground();
        final NetFocusImageView nextView = (NetFocusImageView) imageSwitcher.getNextView();

        nextView.loadImage(imageUrls.get(getNextLoadIndex()), placeholderColor, defaultImg, defaultImg, defaultImg);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public View makeView() {
        NetFocusImageView ifv = new NetFocusImageView(getContext());
        ifv.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable defaultImg = PosterLoader.createPlaceholder(placeholderColors);
        ifv.setImageDrawable(defaultImg);
        ifv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ifv.setFocusable(false);
        return ifv;
    }

    /**
     * Off screen or with no URLs, the pending message is removed and no new one is sent, which
     * stops the cycle. extraInt is set after showNext; at that point currentIndex is the index of
     * the image that just came in.
     */
    private void switchToNext() {
        handler.removeMessages(MSG_SWITCH);
        if(visiableOnScreen(false) && !imageUrls.isEmpty()){
            imageSwitcher.showNext();
            getData().getCard().extraInt = currentIndex;
            Log.v("poster_dev", "index" + currentIndex);
            handler.sendEmptyMessageDelayed(MSG_SWITCH, 5000);
        }
    }

    /**
     * The index wraps to 0 past the end. For example, with 3 images, 2 becomes 3, which resets to
     * 0. With a single image it always returns 0.
     */
    private int getNextLoadIndex() {
        currentIndex++;
        if (currentIndex < 0 || currentIndex >= imageUrls.size()) {
            currentIndex = 0;
        }

        return currentIndex;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * With top set to false, only the visible distance counts. With true, the stored scroll state
     * must also be 0.
     */
    protected boolean visiableOnScreen(boolean top) {
        return ((!top) || (scrollState == 0))
                && getVisibleDistance() > 0;
    }

    /**
     * When the top is above the screen (negative y), the visible part is y plus height; for
     * example, y = -100 and height 300 gives 200. Otherwise the result is ScaleUtil.scale(1080)
     * minus y, which stays positive while the top is above that scaled line.
     */
    private int getVisibleDistance() {
        int[] outLocation = new int[2];
        getLocationOnScreen(outLocation);
        int y = outLocation[1];
        recycleView = peekRecycleView(this);
        if (y < 0)
            return y + getHeight();
        else {
            return ScaleUtil.scale(1080) - y;
        }
    }

    /**
     * Walks up the parent chain until it finds a FocusRecyclerView. Once getVisibleDistance has
     * stored a found view in recycleView, later calls return it at once without walking.
     */
    protected FocusRecyclerView peekRecycleView(View foscusView) {
        FocusRecyclerView recView = null;
        if (recycleView != null) {
            recView = recycleView;
        } else {
            if (foscusView != null && (foscusView instanceof FocusRecyclerView)) {
                recView = (FocusRecyclerView) foscusView;
            } else {
                ViewParent parent = foscusView.getParent();
                if (parent != null && parent instanceof View) {
                    recView = peekRecycleView(((View) parent));
                }
            }
        }
        return recView;
    }
}
