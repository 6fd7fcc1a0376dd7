/*
 * Shows a list of poster images that the user pages through with the up and down keys, with a page
 * counter, fading arrows and a dark mask. Two containers take turns: setSoure loads the next image
 * into the container that is not showing, and ScrollRunner slides both by 1080 pixels. When a
 * slide finishes, ScrollRunner flips useFirstPhoto so the two containers swap roles. A large
 * position counter taken modulo the list size gives wrap-around paging in both directions.
 * setStagePhotoViewInAnimaror slides the layout in, and the right or back key runs animateDismiss,
 * which slides it out, hides the view and notifies dismissListener.
 */
package com.app.basic.star.home.view.stagePhotoView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.app.basic.R;
import com.app.basic.star.home.view.stagePhotoImageView.StagePhotoImageView;
import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.service.Logger;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 演出海报页面
 */

public class StagePhotoView extends FocusRelativeLayout {
    private final String TAG = "StagePhotoView";
    private FocusManagerLayout managerLayout;   // 焦点管理布局

    private FocusLinearLayout layoutOne;    // 展示海报的容器1
    private FocusLinearLayout layoutTwo;    // 展示海报的容器2
    private StagePhotoImageView photoOne;    // 展示海报1
    private StagePhotoImageView photoTwo;    // 展示海报2

    private ScrollRunner scroller;      // 滚动任务

    /**
     * Unbounded page counter that moves by one per key press; the shown index is position modulo
     * the list size, so paging wraps in both directions.
     */
    private int position;               // 当前position

    private ArrayList<FocusLinearLayout> layoutList;    // 展示演出海报容器集合

    private FocusTextView currentCountText;   // 当前页码
    private FocusTextView sumCountText;       // 总页数

    private FocusImageView downArrow;   // 下箭头
    private FocusImageView upArrow;     // 上箭头

    private ObjectAnimator downArrowShowAnimator;   // 显示下箭头的动画
    private ObjectAnimator upArrowShowAnimator;     // 显示上箭头的动画
    private ObjectAnimator downArrowHideAnimator;   // 隐藏下箭头的动画
    private ObjectAnimator upArrowHideAnimator;     // 隐藏上箭头的动画

    private List<String> imageUrls;     // 海报url 列表

    private FocusImageView maskImage;   // 展示增加mask的imageView

    private DismissClickListener dismissClickListener;      // 关闭监听
    private DismissListener dismissListener;                // 动画关闭监听
    private PosterSwitchListener posterSwitchListener;      // 海报切换监听
    private ObjectAnimator enterAnimator;       // 进入的动画
    private ObjectAnimator exitAnimator;        // 退出的动画

    /**
     * Page numbers (1-based) visited since the last showFromStart; key and value are the same, so
     * the map acts as a set and repeat visits overwrite one entry.
     */
    private Map<Integer, Integer> shownPages = new HashMap<Integer, Integer>();

    /**
     * True while layoutOne holds the visible poster; new images go into the other container, and
     * ScrollRunner flips this flag when a slide ends.
     */
    private boolean useFirstPhoto = true;

    private Interpolator enterInterpolator = new CubicBezierInterpolator(0.0f, 0.0f, 0.2f, 1.0f);
    private Interpolator exitInterpolator = new CubicBezierInterpolator(0.4, 0, 1, 1);

    public StagePhotoView(Context context) {
        super(context);
        initView(context);
    }

    public StagePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StagePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化界面
     */
    private void initView(Context context) {
        ResManager.getInstance().inflate(R.layout.star_photo_image_view, this, true);
        managerLayout = (FocusManagerLayout) findViewById(R.id.stage_manager_layout);

        layoutOne = (FocusLinearLayout) findViewById(R.id.stage_image_lay_1);
        layoutTwo = (FocusLinearLayout) findViewById(R.id.stage_image_lay_2);
        photoOne = (StagePhotoImageView) findViewById(R.id.photo_1);
        photoTwo = (StagePhotoImageView) findViewById(R.id.photo_2);

        // Offsets the second container's content by 1080 pixels before any paging; each slide then
        // sets both containers' offsets on every frame.
        layoutTwo.scrollTo(0, 1080);

        currentCountText = (FocusTextView) findViewById(R.id.star_stage_photo_current_count);
        sumCountText = (FocusTextView) findViewById(R.id.star_stage_photo_sum_count);

        maskImage = (FocusImageView) findViewById(R.id.stage_mask_img);
        // The mask starts at alpha 0 and is raised to 1 when the fade-in starts in animateMask.
        // From then on its visibility comes from AlphaAnimation with fill-after.
        maskImage.setBackgroundColor(Color.argb(153, 0, 0, 0));
        maskImage.setAlpha(0);

        // One runner serves every slide; its running flag is what dispatchKeyEvent checks to drop
        // paging keys until the current slide ends.
        scroller = new ScrollRunner(context, new CubicBezierInterpolator(0.4, 0, 0.2, 1));

        upArrow = (FocusImageView) findViewById(R.id.up);
        downArrow = (FocusImageView) findViewById(R.id.down);

        // 初始化动画
        upArrowShowAnimator = ObjectAnimator.ofFloat(upArrow, "alpha", 0.0f, 1.0f).setDuration(200);
        // Show animators run 200 ms and hide animators 150 ms; every animateArrows call reuses
        // these four, and bindArrowListeners switches visibility around them.
        downArrowShowAnimator = ObjectAnimator.ofFloat(downArrow, "alpha", 0.0f, 1.0f).setDuration(200);
        upArrowHideAnimator = ObjectAnimator.ofFloat(upArrow, "alpha", 1.0f, 0.0f).setDuration(150);
        downArrowHideAnimator = ObjectAnimator.ofFloat(downArrow, "alpha", 1.0f, 0.0f).setDuration(150);

        // Slides the whole managed layout in from 1920 pixels to the left over 700 ms;
        // exitAnimator moves it back out over 400 ms.
        enterAnimator = ObjectAnimator.ofFloat(managerLayout, "translationX", -1920, 0).setDuration(700);
        enterAnimator.setInterpolator(enterInterpolator);

        exitAnimator = ObjectAnimator.ofFloat(managerLayout, "translationX", 0, -1920).setDuration(400);
        exitAnimator.setInterpolator(exitInterpolator);

        bindArrowListeners();
    }

    /**
     * 设置mask 动画
     */
    public void animateMask(boolean focus) {
        // Called with true when the view is first shown and with false on the dismiss keys; the
        // fade-in lasts 200 ms and the fade-out 300 ms.
        if (focus) {
            AlphaAnimation alphaFocus = new AlphaAnimation(0.0f, 1.0f);
            alphaFocus.setFillAfter(true);
            alphaFocus.setDuration(200);
            maskImage.setAlpha(1.0f);
            maskImage.startAnimation(alphaFocus);
        } else {
            AlphaAnimation alphaLoseFocus = new AlphaAnimation(1.0f, 0.0f);
            alphaLoseFocus.setFillAfter(true);
            alphaLoseFocus.setDuration(300);
            maskImage.startAnimation(alphaLoseFocus);
        }
    }

    private void bindArrowListeners() {
        // Only the down-arrow animators carry listeners, but each listener sets both arrows,
        // because animateArrows always plays the up and down animators together. A hide leaves
        // both arrows INVISIBLE even when it is cancelled.
        downArrowHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                downArrow.setVisibility(INVISIBLE);
                upArrow.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                downArrow.setVisibility(INVISIBLE);
                upArrow.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        downArrowShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Visibility is restored when a show starts; otherwise, after a hide, the alpha
                // fade would run on invisible views.
                if (downArrow.getVisibility() != VISIBLE) {
                    downArrow.setVisibility(VISIBLE);
                }
                if (upArrow.getVisibility() != VISIBLE) {
                    upArrow.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * 设置上下箭头动画显示动画
     *
     * @param duration 动画开始前的延迟
     */
    public void animateArrows(boolean show, int duration) {
        // A fresh set is built on each call around the shared animators. Showing always applies
        // the delay, while hiding applies it only when it is positive, so animateDismiss's call
        // with 0 hides at once.
        AnimatorSet animatorSet = new AnimatorSet();
        Logger.getInstance().debug("DetailPageFocusManagerLayout", "showArrow     show = " + show);
        if (show) {
            animatorSet.setStartDelay(duration);
            animatorSet.playTogether(downArrowShowAnimator, upArrowShowAnimator);
            animatorSet.start();
        } else {
            if (duration > 0) {
                animatorSet.setStartDelay(duration);
            }
            animatorSet.playTogether(downArrowHideAnimator, upArrowHideAnimator);
            animatorSet.start();
        }
    }

    /**
     * 设置数据列表
     */
    public void setData(List<String> url) {
        // A null or empty list is ignored, and any earlier data stays in place.
        if (url != null && url.size() > 0) {
            imageUrls = url;
            // Starting at a multiple of the size puts the index at 0 and leaves room to step down.
            // Example: 3 urls give position 3000000, index 0, page 1; one up press gives 2999999,
            // index 2, page 3.
            position = url.size() * 1000000;
            if (posterSwitchListener != null) {
                posterSwitchListener.onPosterSwitch(0, url.get(0), layoutOne);
            }
            int loadintImageResource = R.color.black;
            // The first image goes into whichever container is showing now and is loaded without
            // the fade that the paging loads in setSoure use.
            if (useFirstPhoto) {
                photoOne.displayImageWithStyle(url.get(0), loadintImageResource, loadintImageResource, loadintImageResource);
            } else {
                photoTwo.displayImageWithStyle(url.get(0), loadintImageResource, loadintImageResource, loadintImageResource);
            }
            currentCountText.setText("1");
            // The total shows as a slash plus the count, such as "/3", beside the current page
            // "1".
            sumCountText.setText("/" + imageUrls.size());
        }
    }

    /**
     * 设置数据来源
     */
    private void setSoure(int keyCode) {
        // Position is stepped before the slide starts, so the incoming container gets the new
        // image and the counter updates at once. Other key codes leave position unchanged but
        // still reload the current index.
        if (imageUrls != null && imageUrls.size() > 0) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                position = position + 1;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                position = position - 1;
            }
            int mTempIndex = position % imageUrls.size();
            currentCountText.setText(mTempIndex + 1 + "");
            // Pages are stored 1-based to match the counter text.
            shownPages.put(mTempIndex + 1, mTempIndex + 1);
            int loadintImageResource = R.color.black;
            // useFirstPhoto still names the container on screen, so the image goes into the other
            // one, which the coming slide brings in; the listener is told which container that is.
            if (useFirstPhoto) {
                if (posterSwitchListener != null) {
                    posterSwitchListener.onPosterSwitch(mTempIndex, imageUrls.get(mTempIndex), layoutTwo);
                }
                Logger.getInstance().debug("SVM", "Second    mTempIndex = " + mTempIndex + "    url = " + imageUrls.get(mTempIndex));
                photoTwo.displayImageWithDisplayer(imageUrls.get(mTempIndex), loadintImageResource, loadintImageResource, loadintImageResource, new FadeInBitmapDisplayer(200));
            } else {
                if (posterSwitchListener != null) {
                    posterSwitchListener.onPosterSwitch(mTempIndex, imageUrls.get(mTempIndex), layoutOne);
                }
                Logger.getInstance().debug("SVM", "First    mTempIndex = " + mTempIndex + "    url = " + imageUrls.get(mTempIndex));
                photoOne.displayImageWithDisplayer(imageUrls.get(mTempIndex), loadintImageResource, loadintImageResource, loadintImageResource, new FadeInBitmapDisplayer(200));
            }

        }
    }

    /**
     * 显示页面，并将已展示页面记录重置为当前页
     */
    public void showFromStart() {
        // The mask fades in only when the view was not visible, so repeated calls while it is
        // showing do not restart the fade.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            animateMask(true);
        }
        // Relies on imageUrls from setData, since the current page is position modulo its size;
        // the visited count restarts with just that page.
        if (shownPages != null) {
            shownPages.clear();
            int mTempIndex = position % imageUrls.size();
            shownPages.put(mTempIndex + 1, mTempIndex + 1);
        }
    }

    /**
     * 获取已展示过的演出海报页数
     */
    public int getHasShowedStillNum() {
        // The result is 0 only when the map is null; after any showFromStart it is at least 1.
        return shownPages != null ? shownPages.keySet().size() : 0;
    }

    /**
     * 显示演出海报
     */
    public void showPosterView(FocusLinearLayout layout) {
        // Only the first child is checked, and nothing happens if it is not a StagePhotoImageView.
        if (layout.getChildCount() > 0 && layout.getChildAt(0) instanceof StagePhotoImageView) {
            Logger.getInstance().debug("poster", "showPosterView  ok...");
            ((StagePhotoImageView) layout.getChildAt(0)).setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏演出海报
     */
    public void hidePosterView(FocusLinearLayout layout) {
        if (layout.getChildCount() > 0 && layout.getChildAt(0) instanceof StagePhotoImageView) {
            Logger.getInstance().debug("poster", "hidePosterView  ok---");
            StagePhotoImageView pv = (StagePhotoImageView) layout.getChildAt(0);
            pv.setVisibility(GONE);
            pv.displayImageOrClear(null);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isHandled;
        int keyCode = KeyUtil.getKeyCode(event);
        Logger.getInstance().debug(TAG, "dispatchKeyEvent   keyCode = " + keyCode);
        // Only key-down events are acted on; key-up and other actions go to the parent unchanged.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                // Right and back both close the page: the mask fades out and the click listener
                // runs, which setStagePhotoViewInAnimaror sets to animateDismiss.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_BACK:
                    animateMask(false);
                    if (dismissClickListener != null) {
                        dismissClickListener.onDismissClick();
                    }
                    isHandled = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // While a slide runs, the press is dropped but still reported as handled. Down
                    // slides forward and up slides backward, each by 1080 pixels over 600 ms.
                    if (!scroller.isScrolling()) {
                        setSoure(keyCode);
                        scroller.startScroll(true, 600, 1080);
                    }
                    isHandled = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (!scroller.isScrolling()) {
                        setSoure(keyCode);
                        scroller.startScroll(false, 600, 1080);
                    }
                    isHandled = true;
                    break;
                default:
                    isHandled = super.dispatchKeyEvent(event);
                    break;
            }
        } else {
            isHandled = super.dispatchKeyEvent(event);
        }
        return isHandled;
    }

    /**
     * 演出海报手动关闭
     */
    public interface DismissClickListener {
        void onDismissClick();
    }

    /**
     * 动画方式关闭
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * 海报容器切换监听
     */
    public interface PosterSwitchListener {
        void onPosterSwitch(int index, String imgUrl, FocusLinearLayout layout);
    }


    /**
     * 设置演出海报手动关闭的回调接口
     */
    public void setOnDismissStagePhotoClickListener(DismissClickListener listener) {
        dismissClickListener = listener;
    }

    /**
     * 设置海报切换监听
     */
    public void setPosterviewSwichListener(PosterSwitchListener listener) {
        this.posterSwitchListener = listener;
    }


    /**
     * 演出海报载入动画
     */
    public void setStagePhotoViewInAnimaror() {
        // Resets the visited pages and fades the arrows in after a 600 ms delay while the layout
        // slides in. Each call replaces the dismiss-click listener.
        showFromStart();
        animateArrows(true, 600);
        enterAnimator.start();
        setOnDismissStagePhotoClickListener(new DismissClickListener() {
            @Override
            public void onDismissClick() {
                animateDismiss();
            }
        });
    }

    /**
     * 演出海报关闭动画
     */
    private void animateDismiss() {
        // The arrows start hiding at the same time as the slide-out.
        animateArrows(false, 0);
        // Any listener from an earlier dismissal is removed before the new one is added, so one
        // exit runs the end callback once.
        exitAnimator.removeAllListeners();
        exitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Setting INVISIBLE here lets a later showFromStart see the view as hidden and
                // fade the mask in again.
                setVisibility(INVISIBLE);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        exitAnimator.start();
    }

    /**
     * 设置关闭监听
     */
    public void setOnDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * 海报滚动任务
     */
    private class ScrollRunner implements Runnable {

        private Context context;
        private boolean forward;
        private Scroller scroller;
        private boolean running;

        public ScrollRunner(Context context, Interpolator interpolator) {
            this.context = context;
            scroller = new Scroller(context, interpolator);
        }

        /**
         * 开始滚动
         *
         * @param forward  滚动方向
         * @param duration 滚动耗时
         * @param scale    滚动距离
         */
        public void startScroll(boolean forward, int duration, int scale) {
            // The Scroller moves Y from 0 to scale over duration, and run reads it each frame;
            // posting to managerLayout runs the first frame on the UI thread.
            this.forward = forward;
            scroller.startScroll(0, 0, 0, scale, duration);
            running = true;
            managerLayout.post(this);
        }

        /**
         * 是否正在滑动
         *
         * @return 是否处于滑动状态
         */
        public boolean isScrolling() {
            return running;
        }

        @Override
        public void run() {
            // 滚动尚未结束
            if (scroller.computeScrollOffset()) {
                // 滚动
                if (forward) {
                    // Forward trace with scale 1080: currY goes from 0 to 1080. The showing
                    // container's scrollY goes from 0 to 1080, so its content moves up. The
                    // incoming container's scrollY goes from -1080 to 0, rising from below into
                    // place.
                    if (useFirstPhoto) {
                        layoutOne.scrollTo(0, scroller.getCurrY());
                        layoutTwo.scrollTo(0, scroller.getCurrY() - scroller.getFinalY());
                    } else {
                        layoutTwo.scrollTo(0, scroller.getCurrY());
                        layoutOne.scrollTo(0, scroller.getCurrY() - scroller.getFinalY());
                    }
                } else {
                    // 滚动
                    if (useFirstPhoto) {
                        // Backward trace: the showing container goes from 0 to -1080 and moves
                        // down, while the incoming one goes from 1080 to 0 and comes down from
                        // above.
                        layoutOne.scrollTo(0, -scroller.getCurrY());
                        layoutTwo.scrollTo(0, scroller.getFinalY() - scroller.getCurrY());
                    } else {
                        layoutTwo.scrollTo(0, -scroller.getCurrY());
                        layoutOne.scrollTo(0, scroller.getFinalY() - scroller.getCurrY());
                    }
                }
                layoutTwo.invalidate();
                layoutOne.invalidate();
                // Re-posts itself each frame until computeScrollOffset reports that the scroll has
                // finished.
                managerLayout.post(this);
            } else {
                // 切换当前使用的海报容器
                useFirstPhoto = !useFirstPhoto;
                // Clearing running only after the flip means the next key press already sees the
                // new showing container.
                running = false;
            }
        }
    }
}
