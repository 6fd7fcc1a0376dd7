/*
 * Carousel poster that cycles a card's sub-card images in an ImageSwitcher and slides a new one in
 * every 5 seconds. loadImg gathers the sub-card URLs, shows the saved position and preloads the
 * next image into the switcher's hidden child. switchHandler then calls initUpdateBadge on the
 * main looper to show that child and reschedule. The in-animation's end callback preloads the
 * following image, so once each preload has run, currentIndex names the image waiting in the
 * hidden child. The cycle stops while the view is off screen and restarts when scrolling stops;
 * recycling and detaching remove pending switches.
 */
package com.lib.baseView.rowview.templete.poster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.lib.baseView.rowview.templete.poster.base.PosterView;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.view.widget.NetFocusImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播组件
 */
public class CarouselPosterView extends PosterView implements Animation.AnimationListener, ViewSwitcher.ViewFactory {

    /**
     * Holds two NetFocusImageView children from makeView, which trade the current and next roles
     * on each showNext.
     */
    private ImageSwitcher imageSwitcher;
    /**
     * Rebuilt from subCards on each loadImg, so index i holds the image of sub-card i.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Starts from the card's extraInt on bind and moves forward only through getNextLoadIndex.
     */
    private int currentIndex = 0;
    private static final int MSG_SWITCH_IMAGE = 0;

    public CarouselPosterView(Context context) {
        super(context);
    }

    public CarouselPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselPosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        // Clips children so slides moving in from the right or out to the left do not draw outside
        // the card.
        this.setClipChildren(true);
    }

    @Override
    public void setData(CardViewItem data) {
        super.setData(data);
    }

    @Override
    protected void addPostImgView() {
        // Created once per view instance. ViewSwitcher.setFactory makes both child views at once,
        // so getCurrentView and getNextView are non-null from here on.
        if (imageSwitcher == null) {
            imageSwitcher = new ImageSwitcher(getContext());
            imageSwitcher.setFactory(this);
            // New image enters from one parent width to the right while the old one exits to the
            // left, both over 300 ms.
            Animation animIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            // Only the in-animation has the listener, so onAnimationEnd runs once per switch
            // rather than once per animation.
            animIn.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
            animIn.setDuration(300);
            animIn.setAnimationListener(this);
            imageSwitcher.setInAnimation(animIn);

            Animation animOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            animOut.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
            animOut.setDuration(300);
            imageSwitcher.setOutAnimation(animOut);


            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(imageSwitcher, lp);
        }
    }

    @Override
    protected void loadImg(CardViewItem data) {
        // The URLs must be collected first, because initBadgeText returns early when the list is
        // empty.
        this.loadImageUrls();
        initBadgeText();
    }

    @Override
    protected void loadImgUrl(String url) {
    }

    @Override
    public void recycleImg() {
        super.recycleImg();
        switchHandler.removeCallbacksAndMessages(null); //清除所有轮播消息
        // recycleImg assumes addPostImgView has already created the switcher.
        recycleView((ImageView) this.imageSwitcher.getNextView());
        recycleView((ImageView) this.imageSwitcher.getCurrentView());
        // With the list empty, an in-animation that ends after recycling preloads nothing.
        imageUrls.clear();
        imageSwitcher.clearAnimation();
    }

    private void initBadgeText() {
        if (getData() == null) {
            return;
        }
        if (getData().card == null || imageSwitcher == null || imageUrls == null || imageUrls.isEmpty()) {
            return;
        }

        if (getData().card != null) {
            // extraInt on the card keeps the carousel position across view reuse; an out-of-range
            // value resets to 0.
            currentIndex = getData().card.extraInt;
        }
        // Example: extraInt 4 with 3 URLs becomes 0 here, and 0 is written back to the card.
        if (currentIndex < 0 || currentIndex >= imageUrls.size()) {
            currentIndex = 0;
            getData().card.extraInt = 0;
        }

        // The saved image is placed straight into the visible child without showNext, so binding
        // plays no slide.
        PosterLoader.displayPoster(getConverter(), (NetFocusImageView) imageSwitcher.getCurrentView(),
                this.imageUrls.get(currentIndex), this.getImgRecyleTag(), getRoundArray());

        // getNextLoadIndex advances currentIndex, so after this call currentIndex points at the
        // preloaded next image. With 3 URLs and a start at 2, the next is 0.
        PosterLoader.displayPoster(getConverter(), (NetFocusImageView) imageSwitcher.getNextView(),
                this.imageUrls.get(getNextLoadIndex()), this.getImgRecyleTag(), getRoundArray());

        if (onDrawListener != null) {
            onDrawListener.onPosterCardLoad(getCurrentCardInfo());
        }

        // Removing before sending keeps at most one switch pending, even when loadImg runs several
        // times.
        switchHandler.removeMessages(MSG_SWITCH_IMAGE);
        switchHandler.sendEmptyMessageDelayed(MSG_SWITCH_IMAGE, 5000);
    }

    private void initUpdateBadge() {
        switchHandler.removeMessages(MSG_SWITCH_IMAGE);
        // When off screen, the cycle stops without rescheduling; onScrollState restarts it after
        // scrolling stops.
        if (!visiableOnScreen(false)) { //不可见，就不进行下张轮播的加载
            return;
        }

        // showNext starts the 300 ms slide, and onAnimationEnd then preloads the next hidden
        // image. Example with 3 URLs: after showing index 1, extraInt becomes 1 and the animation
        // end loads URL 2 into the child that was just hidden.
        imageSwitcher.showNext();

        // Stores the index of the image now shown, which was preloaded as the next one.
        getData().getCard().extraInt = currentIndex;
        switchHandler.sendEmptyMessageDelayed(MSG_SWITCH_IMAGE, 5000);
        if (onDrawListener != null) {
            onDrawListener.onPosterCardLoad(getCurrentCardInfo());
        }
    }

    /**
     * Advances currentIndex and wraps it to 0 past the end. An empty list would still return 0.
     */
    private int getNextLoadIndex() {
        // Example with 3 URLs: 0 goes to 1, 1 goes to 2, and 2 wraps to 0.
        currentIndex++;
        if (currentIndex < 0 || currentIndex >= imageUrls.size()) {
            currentIndex = 0;
        }
        return currentIndex;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After reattaching, the cycle restarts only through loadImg or a stopped scroll.
        switchHandler.removeCallbacksAndMessages(null); //清除所有轮播消息
    }

    private void loadImageUrls() {
        imageUrls.clear();
        // subCards must be non-null here. URLs are added in sub-card order, including null or
        // repeated values.
        for (CardItem subCard : getData().getCard().subCards) {
            imageUrls.add(subCard.imgUrl);
        }
    }

    @Override
    public void onScrollState(int scrollState) {
        super.onScrollState(scrollState);
        if (scrollState == 0) { //滚动停止
            // Restarts the 5 s cycle only if none is pending, avoiding duplicate timers.
            if (!switchHandler.hasMessages(MSG_SWITCH_IMAGE) && visiableOnScreen(false)) {
                switchHandler.sendEmptyMessageDelayed(MSG_SWITCH_IMAGE, 5000);
            }
        }
    }

    @Override
    public View makeView() {
        // The rounded placeholder keeps the card's corner shape until an image loads. The slide is
        // not focusable, so focus stays with the card.
        NetFocusImageView holder = new NetFocusImageView(getContext());
        holder.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.setImageDrawable(PosterLoader.createPlaceholder(getRoundArray()));
        holder.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        holder.setFocusable(false);
        return holder;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This guard is needed because recycleImg clears the URL list, and an animation can still
        // end after that.
        if (imageUrls != null && imageUrls.size() > 0) {
            PosterLoader.displayPoster(getConverter(), (NetFocusImageView) imageSwitcher.getNextView(),
                    this.imageUrls.get(getNextLoadIndex()), this.getImgRecyleTag(), getRoundArray());
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @SuppressLint("HandlerLeak")
    private Handler switchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SWITCH_IMAGE:
                    initUpdateBadge();
                    break;
            }
        }
    };
}
