/*
 * Shows a list of poster images full screen behind a list, using two stacked image views that swap
 * roles on each up or down key press. setData stores the list and loads the first poster, then
 * dispatchKeyEvent moves a running index, loads the next image into the back view and slides both
 * views with paired animations. The index, the list and the front-view flag are shared by key
 * handling, getPosterUrl and setControlsVisible. The arrows and texts reappear on each step and
 * are hidden again by a 1000 ms delayed callback. animatePosterScale separately scales whichever
 * view is in front so its loaded image covers the screen.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.common.ChosenHolder;
import com.quadarix.common.ChosenListener;
import com.quadarix.common.PosterItem2;
import com.quadarix.baseCtrl.FullscreenImageLoadView;
import com.quadarix.helper.Logger;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.helper.SystemUtil;
import com.quadarix.kids.R;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

/**
 * 列表背景海报
 */
public class PosterShow extends RelativeLayout {
    /**
     * The two views alternate as front and back; isFirstShown says which one is in front at any
     * moment.
     */
    public FullscreenImageLoadView posterOne;
    public FullscreenImageLoadView posterTwo;
    public ImageView upArrow;
    public ImageView downArrow;
    /**
     * Shows the 1-based position and the list size, such as "3/5", after setData or a key step.
     */
    public TextView posterNumText;
    public TextView videoNameText;
    protected Context context;
    /**
     * Holds PosterItem2 entries; each one's url is loaded into a poster view and its title is
     * shown in videoNameText. setData replaces this list with the caller's list.
     */
    private ArrayList posters = new ArrayList();
    /**
     * Unbounded step counter moved by up and down keys. The shown position is rawIndex modulo the
     * list size, so it must stay non-negative; setData starts it at a large multiple of the size
     * for that reason.
     */
    private int rawIndex = 0;
    /**
     * Index into posters of the poster currently in front, always rawIndex % posters.size() after
     * a key step.
     */
    private int currentIndex = 0;
    /**
     * True while posterOne is the front view. Each key step flips it, and the view that is not in
     * front receives the next image.
     */
    public boolean isFirstShown = true;
    /**
     * Runs tickListener 1000 ms after controls are shown or a key step happens, which hides the
     * arrows and texts again.
     */
    private ChosenHolder delayedTask;
    /**
     * Stored by setListener; no method shown here reads it.
     */
    PosterListener2 listener;

    /**
     * Each constructor keeps the context before initViews, because dispatchKeyEvent and the
     * default-poster path use this field later.
     */
    public PosterShow(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PosterShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public PosterShow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    //初始化布局
    private void initViews() {
        // Inflates into this layout (attachToRoot true), so the returned view is this PosterShow
        // and the lookups below search its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.poster_show_layout, this, true);
        // Passes the inflated hierarchy to ScreenAdapter before any child is looked up.
        ScreenAdapter.getInstance(getContext()).adapt(view);
        // The list is already empty at construction; clearing it keeps the start state explicit.
        posters.clear();
        posterOne = (FullscreenImageLoadView) view.findViewById(R.id.poster1_iv);
        posterTwo = (FullscreenImageLoadView) view.findViewById(R.id.poster2_iv);
        upArrow = (ImageView) view.findViewById(R.id.up);
        downArrow = (ImageView) view.findViewById(R.id.down);
        posterNumText = (TextView) view.findViewById(R.id.poster_num_tv);
        videoNameText = (TextView) view.findViewById(R.id.video_name_tv);
        // Only posterOne gets the load listener; the listener receives this view.
        posterOne.setFullscreenImageloaderListener(new PosterImageLoadListener(this));
        // Created here, and not in a field initializer, so it exists before setControlsVisible or
        // a key event can post to it. Every constructor runs initViews, so it is never null
        // afterwards.
        delayedTask = new ChosenHolder();
    }

    /**
     * Clears images, indexes and overlay controls. It leaves posters unchanged, so callers set the
     * list afterwards.
     */
    private void reset() {
        // Both indexes go back to zero; setData then moves rawIndex to a large multiple of the new
        // size.
        rawIndex = 0;
        currentIndex = 0;
        posterOne.setSrc("");
        posterTwo.setSrc("");
        // All four overlay controls start hidden; the first setControlsVisible(true) or key step
        // shows them.
        posterNumText.setVisibility(INVISIBLE);
        videoNameText.setVisibility(INVISIBLE);
        upArrow.setVisibility(INVISIBLE);
        downArrow.setVisibility(INVISIBLE);
    }

    /**
     * 根据显示的图片大小动态调整
     *
     * @param fromScale 非0时从适配比例缩回原大小，为0时从原大小放大到适配比例
     * @param toScale   动画时长
     */
    public void animatePosterScale(int fromScale, int toScale) {
        // The target area is the full screen size from ScreenAdapter. ratio is the extra factor
        // applied on top of the view's current size, and it stays 1 only if no branch sets it.
        float toWidth, fromWidth, toHeight, fromHeight;
        float ratio = 1.0f;
        int currentPosterWidth = ScreenAdapter.screenWidth;
        int currentPosterHeight = ScreenAdapter.screenHeight;
        Logger.log("PosterShow", "isOne:" + isFirstShown);
        // Only the front view is scaled, and both branches use the same size rules.
        if (isFirstShown) {
            if (posterOne.getDrawable() != null) {
                int imgWidth = posterOne.getDrawable().getIntrinsicWidth();
                int imgHeight = posterOne.getDrawable().getIntrinsicHeight();
                // An image whose size already equals the design 1280x720 converted to pixels is
                // left unscaled. The method also returns without animating when no drawable is
                // loaded.
                if ((imgWidth != ScreenAdapter.designToPixel(1280)) || (imgHeight != ScreenAdapter.designToPixel(720))) {
                    Logger.log("PosterShow", "imgWidth:" + imgWidth + " imgHeight:" + imgHeight);
                    float currentW;
                    // Image smaller than the screen on both sides. The aspect relative to 16:9
                    // decides whether width or height is fitted first.
                    if (imgWidth < currentPosterWidth && imgHeight < currentPosterHeight) {
                        //小于
                        Logger.log("PosterShow", "小于");
                        // 16：9
                        if (imgWidth / (float) imgHeight > 16 / 9f) {
                            Logger.log("PosterShow", "大于16:9");
                            currentW = currentPosterWidth / (float) imgWidth;
                            int toWidth_r1 = (int) (imgWidth * currentW);
                            int toHeight_r1 = (int) (imgHeight * currentW);
                            Logger.log("PosterShow", "tempWidth:" + toWidth_r1 + " tempHeight:" + toHeight_r1);
                            // Fitting the width first leaves the height short for a wide image, so
                            // ratio is the factor that makes the height reach the screen height.
                            // The toWidth_r/toHeight_r values are only logged.
                            ratio = currentPosterHeight / (float) toHeight_r1;
                            int toWidth_r = (int) (toWidth_r1 * ratio);
                            int toHeight_r = (int) (toHeight_r1 * ratio);
                            Logger.log("PosterShow", "toWidth:" + toWidth_r + " toHeight:" + toHeight_r);
                            // A nonzero fromScale animates from ratio back to 1, and zero animates
                            // from 1 up to ratio. toScale is passed to setDuration, so it is a
                            // duration in milliseconds.
                            if (fromScale != 0) {
                                fromWidth = ratio;
                                toWidth = 1;
                                fromHeight = fromWidth;
                                toHeight = toWidth;
                            } else {
                                fromWidth = 1;
                                toWidth = ratio;
                                fromHeight = fromWidth;
                                toHeight = toWidth;
                            }
                        } else {
                            Logger.log("PosterShow", "小于16:9");
                            // Example on 1920x1080 with a 600x500 image (aspect 1.2): currentW =
                            // 2.16 gives 1296x1080, then ratio = 1920/1296 ≈ 1.48. Fitting the
                            // height first leaves the width short, and ratio makes the width reach
                            // the screen width.
                            currentW = currentPosterHeight / (float) imgHeight;
                            int toWidth_r1 = (int) (imgWidth * currentW);
                            int toHeight_r1 = (int) (imgHeight * currentW);
                            Logger.log("PosterShow", "tempWidth:" + toWidth_r1 + " tempHeight:" + toHeight_r1);
                            ratio = currentPosterWidth / (float) toWidth_r1;
                            int toWidth_r = (int) (toWidth_r1 * ratio);
                            int toHeight_r = (int) (toHeight_r1 * ratio);
                            Logger.log("PosterShow", "toWidth:" + toWidth_r + " toHeight:" + toHeight_r);
                            if (fromScale != 0) {
                                fromWidth = ratio;
                                toWidth = 1;
                                fromHeight = fromWidth;
                                toHeight = toWidth;
                            } else {
                                fromWidth = 1;
                                toWidth = ratio;
                                fromHeight = fromWidth;
                                toHeight = toWidth;
                            }
                        }
                    } else if (imgHeight > currentPosterHeight && imgWidth <= currentPosterWidth) {
                        //高大于
                        Logger.log("PosterShow", "高大于");
                        // Example on 1920x1080 with a 1000x1500 image: currentW = 0.72 gives
                        // 720x1080, then ratio = 1920/720 ≈ 2.67, so the tall image is enlarged
                        // until its width covers the screen.
                        currentW = currentPosterHeight / (float) imgHeight;
                        int toWidth_r1 = (int) (imgWidth * currentW);
                        int toHeight_r1 = (int) (imgHeight * currentW);
                        Logger.log("PosterShow", "tempWidth:" + toWidth_r1 + " tempHeight:" + toHeight_r1);
                        ratio = currentPosterWidth / (float) toWidth_r1;
                        int toWidth_r = (int) (toWidth_r1 * ratio);
                        int toHeight_r = (int) (toHeight_r1 * ratio);
                        Logger.log("PosterShow", "toWidth:" + toWidth_r + " toHeight:" + toHeight_r);
                        if (fromScale != 0) {
                            fromWidth = ratio;
                            toWidth = 1;
                            fromHeight = fromWidth;
                            toHeight = toWidth;
                        } else {
                            fromWidth = 1;
                            toWidth = ratio;
                            fromHeight = fromWidth;
                            toHeight = toWidth;
                        }
                    } else if (imgWidth > currentPosterWidth && imgHeight <= currentPosterHeight) {
                        //宽大于
                        Logger.log("PosterShow", "宽大于");
                        // Example on 1920x1080 with a 2400x900 image: currentW = 0.8 gives
                        // 1920x720, then ratio = 1080/720 = 1.5, so the height is stretched to
                        // cover the screen.
                        currentW = currentPosterWidth / (float) imgWidth;
                        int toWidth_r1 = (int) (imgWidth * currentW);
                        int toHeight_r1 = (int) (imgHeight * currentW);
                        Logger.log("PosterShow", "tempWidth:" + toWidth_r1 + " tempHeight:" + toHeight_r1);
                        ratio = currentPosterHeight / (float) toHeight_r1;
                        int toWidth_r = (int) (toWidth_r1 * ratio);
                        int toHeight_r = (int) (toHeight_r1 * ratio);
                        Logger.log("PosterShow", "toWidth:" + toWidth_r + " toHeight:" + toHeight_r);
                        if (fromScale != 0) {
                            fromWidth = ratio;
                            toWidth = 1;
                            fromHeight = fromWidth;
                            toHeight = toWidth;
                        } else {
                            fromWidth = 1;
                            toWidth = ratio;
                            fromHeight = fromWidth;
                            toHeight = toWidth;
                        }
                    } else {
                        //大于
                        Logger.log("PosterShow", "大于");
                        // This branch takes the remaining cases: both sides at least the screen
                        // size, or one side exactly equal to it. They fall back on the same 16:9
                        // aspect test as the smaller-image case.
                        if (imgWidth / (float) imgHeight > 16 / 9f) {
                            Logger.log("PosterShow", "大于16:9");
                            currentW = currentPosterWidth / (float) imgWidth;
                            int toWidth_r1 = (int) (imgWidth * currentW);
                            int toHeight_r1 = (int) (imgHeight * currentW);
                            Logger.log("PosterShow", "tempWidth:" + toWidth_r1 + " tempHeight:" + toHeight_r1);
                            ratio = currentPosterHeight / (float) toHeight_r1;
                            int toWidth_r = (int) (toWidth_r1 * ratio);
                            int toHeight_r = (int) (toHeight_r1 * ratio);
                            Logger.log("PosterShow", "toWidth:" + toWidth_r + " toHeight:" + toHeight_r);
                            if (fromScale != 0) {
                                fromWidth = ratio;
                                toWidth = 1;
                                fromHeight = fromWidth;
                                toHeight = toWidth;
                            } else {
                                fromWidth = 1;
                                toWidth = ratio;
                                fromHeight = fromWidth;
                                toHeight = toWidth;
                            }
                        } else {
                            Logger.log("PosterShow", "小于16:9");
                            currentW = currentPosterHeight / (float) imgHeight;
                            int toWidth_r1 = (int) (imgWidth * currentW);
                            int toHeight_r1 = (int) (imgHeight * currentW);
                            Logger.log("PosterShow", "tempWidth:" + toWidth_r1 + " tempHeight:" + toHeight_r1);
                            ratio = currentPosterWidth / (float) toWidth_r1;
                            int toWidth_r = (int) (toWidth_r1 * ratio);
                            int toHeight_r = (int) (toHeight_r1 * ratio);
                            Logger.log("PosterShow", "toWidth:" + toWidth_r + " toHeight:" + toHeight_r);
                            if (fromScale != 0) {
                                fromWidth = ratio;
                                toWidth = 1;
                                fromHeight = fromWidth;
                                toHeight = toWidth;
                            } else {
                                fromWidth = 1;
                                toWidth = ratio;
                                fromHeight = fromWidth;
                                toHeight = toWidth;
                            }
                        }
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
            Logger.log("PosterShow", "fromScale:" + fromWidth + " toScale:" + toWidth);

            // X and Y get the same factors, so the image keeps its aspect ratio while scaling.
            ViewPropertyAnimator.animate(posterOne).scaleXBy(fromWidth).scaleX(toWidth).scaleYBy(fromHeight).scaleY(toHeight).setDuration(toScale).start();
        } else {
            // The checks are nested in a different order from the posterOne branch. Each size case
            // still reaches the same formula: smaller on both sides, taller only, wider only, then
            // the aspect test.
            if (posterTwo.getDrawable() != null) {
                int imgWidth = posterTwo.getDrawable().getIntrinsicWidth();
                int imgHeight = posterTwo.getDrawable().getIntrinsicHeight();
                if ((imgWidth != ScreenAdapter.designToPixel(1280)) || (imgHeight != ScreenAdapter.designToPixel(720))) {
                    Logger.log("PosterShow", "imgWidth:" + imgWidth + " imgHeight:" + imgHeight);
                    float currentW;
                    if (imgWidth < currentPosterWidth && imgHeight < currentPosterHeight) {
                        Logger.log("PosterShow", "小于");
                        if (imgWidth / (float) imgHeight > 16 / 9f) {
                            Logger.log("PosterShow", "大于16:9");
                            currentW = currentPosterWidth / (float) imgWidth;
                            int toWidth_r1 = (int) (imgWidth * currentW);
                            int toHeight_r1 = (int) (imgHeight * currentW);
                            Logger.log("PosterShow", "tempWidth:" + toWidth_r1 + " tempHeight:" + toHeight_r1);
                            ratio = currentPosterHeight / (float) toHeight_r1;
                            int toWidth_r = (int) (toWidth_r1 * ratio);
                            int toHeight_r = (int) (toHeight_r1 * ratio);
                            Logger.log("PosterShow", "toWidth:" + toWidth_r + " toHeight:" + toHeight_r);
                            if (fromScale != 0) {
                                fromWidth = ratio;
                                toWidth = 1;
                                fromHeight = fromWidth;
                                toHeight = toWidth;
                            } else {
                                fromWidth = 1;
                                toWidth = ratio;
                                fromHeight = fromWidth;
                                toHeight = toWidth;
                            }
                        } else {
                            Logger.log("PosterShow", "小于16:9");
                            currentW = currentPosterHeight / (float) imgHeight;
                            int toWidth_r1 = (int) (imgWidth * currentW);
                            int toHeight_r1 = (int) (imgHeight * currentW);
                            Logger.log("PosterShow", "tempWidth:" + toWidth_r1 + " tempHeight:" + toHeight_r1);
                            ratio = currentPosterWidth / (float) toWidth_r1;
                            int toWidth_r = (int) (toWidth_r1 * ratio);
                            int toHeight_r = (int) (toHeight_r1 * ratio);
                            Logger.log("PosterShow", "toWidth:" + toWidth_r + " toHeight:" + toHeight_r);

                            if (fromScale != 0) {
                                fromWidth = ratio;
                                toWidth = 1;
                                fromHeight = fromWidth;
                                toHeight = toWidth;
                            } else {
                                fromWidth = 1;
                                toWidth = ratio;
                                fromHeight = fromWidth;
                                toHeight = toWidth;
                            }
                        }
                    } else {
                        //大于
                        Logger.log("PosterShow", "大于");
                        // For posterTwo, the taller-only and wider-only cases are tested inside
                        // the else branch. The width-equal and height-equal edge cases therefore
                        // still reach the final aspect test, as they do for posterOne.
                        if (imgHeight > currentPosterHeight && imgWidth <= currentPosterWidth) {
                            Logger.log("PosterShow", "高大于");
                            currentW = currentPosterHeight / (float) imgHeight;
                            int toWidth_r1 = (int) (imgWidth * currentW);
                            int toHeight_r1 = (int) (imgHeight * currentW);
                            Logger.log("PosterShow", "tempWidth:" + toWidth_r1 + " tempHeight:" + toHeight_r1);
                            ratio = currentPosterWidth / (float) toWidth_r1;
                            int toWidth_r = (int) (toWidth_r1 * ratio);
                            int toHeight_r = (int) (toHeight_r1 * ratio);
                            Logger.log("PosterShow", "toWidth:" + toWidth_r + " toHeight:" + toHeight_r);
                            if (fromScale != 0) {
                                fromWidth = ratio;
                                toWidth = 1;
                                fromHeight = fromWidth;
                                toHeight = toWidth;
                            } else {
                                fromWidth = 1;
                                toWidth = ratio;
                                fromHeight = fromWidth;
                                toHeight = toWidth;
                            }
                        } else if (imgWidth > currentPosterWidth && imgHeight <= currentPosterHeight) {
                            Logger.log("PosterShow", "宽大于");
                            currentW = currentPosterWidth / (float) imgWidth;
                            int toWidth_r1 = (int) (imgWidth * currentW);
                            int toHeight_r1 = (int) (imgHeight * currentW);
                            Logger.log("PosterShow", "tempWidth:" + toWidth_r1 + " tempHeight:" + toHeight_r1);
                            ratio = currentPosterHeight / (float) toHeight_r1;
                            int toWidth_r = (int) (toWidth_r1 * ratio);
                            int toHeight_r = (int) (toHeight_r1 * ratio);
                            Logger.log("PosterShow", "toWidth:" + toWidth_r + " toHeight:" + toHeight_r);
                            if (fromScale != 0) {
                                fromWidth = ratio;
                                toWidth = 1;
                                fromHeight = fromWidth;
                                toHeight = toWidth;
                            } else {
                                fromWidth = 1;
                                toWidth = ratio;
                                fromHeight = fromWidth;
                                toHeight = toWidth;
                            }
                        } else {
                            if (imgWidth / (float) imgHeight > 16 / 9f) {
                                Logger.log("PosterShow", "大于16:9");
                                currentW = currentPosterWidth / (float) imgWidth;
                                int toWidth_r1 = (int) (imgWidth * currentW);
                                int toHeight_r1 = (int) (imgHeight * currentW);
                                Logger.log("PosterShow", "tempWidth:" + toWidth_r1 + " tempHeight:" + toHeight_r1);
                                ratio = currentPosterHeight / (float) toHeight_r1;
                                int toWidth_r = (int) (toWidth_r1 * ratio);
                                int toHeight_r = (int) (toHeight_r1 * ratio);
                                Logger.log("PosterShow", "toWidth:" + toWidth_r + " toHeight:" + toHeight_r);
                                if (fromScale != 0) {
                                    fromWidth = ratio;
                                    toWidth = 1;
                                    fromHeight = fromWidth;
                                    toHeight = toWidth;
                                } else {
                                    fromWidth = 1;
                                    toWidth = ratio;
                                    fromHeight = fromWidth;
                                    toHeight = toWidth;
                                }
                            } else {
                                Logger.log("PosterShow", "小于16:9");
                                currentW = currentPosterHeight / (float) imgHeight;
                                int toWidth_r1 = (int) (imgWidth * currentW);
                                int toHeight_r1 = (int) (imgHeight * currentW);
                                Logger.log("PosterShow", "tempWidth:" + toWidth_r1 + " tempHeight:" + toHeight_r1);
                                ratio = currentPosterWidth / (float) toWidth_r1;
                                int toWidth_r = (int) (toWidth_r1 * ratio);
                                int toHeight_r = (int) (toHeight_r1 * ratio);
                                Logger.log("PosterShow", "toWidth:" + toWidth_r + " toHeight:" + toHeight_r);

                                if (fromScale != 0) {
                                    fromWidth = ratio;
                                    toWidth = 1;
                                    fromHeight = fromWidth;
                                    toHeight = toWidth;
                                } else {
                                    fromWidth = 1;
                                    toWidth = ratio;
                                    fromHeight = fromWidth;
                                    toHeight = toWidth;
                                }
                            }
                        }

                    }
                } else {
                    return;
                }
            } else {
                return;
            }
            Logger.log("PosterShow", "fromScale:" + fromWidth + " toScale:" + toWidth);
            // Same animation as for posterOne, applied to posterTwo while it is the front view.
            ViewPropertyAnimator.animate(posterTwo).scaleXBy(fromWidth).scaleX(toWidth).scaleYBy(fromHeight).scaleY(toHeight).setDuration(toScale).start();
        }
    }

    /**
     * 是否显示底部文字
     */
    public void setControlsVisible(boolean visible) {
        // Returns silently if the layout lacks any of the four controls.
        if (posterNumText == null || videoNameText == null || upArrow == null || downArrow == null) {
            return;
        }
        if (visible) {
            videoNameText.setVisibility(View.VISIBLE);
            posterNumText.setVisibility(View.VISIBLE);
            // With exactly one poster, no step is possible, so the arrows stay hidden and no hide
            // timer is posted. The two texts then stay visible until a later call hides them. Any
            // other size, including zero, shows the arrows and schedules the hide.
            if (posters.size() == 1) {
                upArrow.setVisibility(View.INVISIBLE);
                downArrow.setVisibility(View.INVISIBLE);
            } else {
                downArrow.setVisibility(View.VISIBLE);
                upArrow.setVisibility(View.VISIBLE);
                // Hides the controls again after 1000 ms through tickListener.
                delayedTask.postDelayed(1000, tickListener);
            }

        } else {
            videoNameText.setVisibility(View.INVISIBLE);
            posterNumText.setVisibility(View.INVISIBLE);
            upArrow.setVisibility(View.INVISIBLE);
            downArrow.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 按键触发动画
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only non-release events move the posters. Release events fall through to the final
        // return true and are always consumed.
        if (event.getAction() != event.ACTION_UP) {
            // The event is never passed to super.dispatchKeyEvent, so child views of this layout
            // do not receive keys through this method.
            boolean handle = true;
            // With zero or one poster, the key press is not handled, so focus can move away from
            // this view.
            if (posters == null || posters.size() == 1 || posters.size() == 0) {
                handle = false;
            } else {
                // Fresh Animation objects are loaded on each press, so a running animation on one
                // view is not shared with the other.
                Animation thisUpAboveDownDownMoveAnim = AnimationUtils.loadAnimation(context, R.anim.paul_above_poster_down_move);
                Animation thisUpBelowUpMoveAnim = AnimationUtils.loadAnimation(context, R.anim.paul_below_poster_up_move);
                Animation thisDownDownMoveAnim = AnimationUtils.loadAnimation(context, R.anim.paul_this_poster_down_move);
                Animation thisDownUpMoveAnim = AnimationUtils.loadAnimation(context, R.anim.paul_this_poster_up_move);
                // DPAD_DOWN plays the up-move animation pair, and DPAD_UP plays the down-move
                // pair. Any other key code leaves handle false and returns unconsumed.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    downArrow.setVisibility(View.VISIBLE);
                    upArrow.setVisibility(View.VISIBLE);
                    // Moving down increases rawIndex. The modulo wraps from the last poster back
                    // to index 0.
                    rawIndex = rawIndex + 1;
                    // Example with 5 posters: rawIndex 5000004 (the last poster) becomes 5000005,
                    // and 5000005 % 5 = 0, so the first poster comes next.
                    currentIndex = rawIndex % posters.size();
                    // The front view plays the outgoing animation and the back view plays the
                    // incoming one; then the flag flips so the back view becomes the front.
                    if (isFirstShown) {
                        // clearAnimation drops any animation still running from a rapid previous
                        // press before the new one starts.
                        posterOne.clearAnimation();
                        // fillAfter keeps the outgoing view at its slid-out position after the
                        // animation ends, so it does not jump back over the incoming poster.
                        thisDownUpMoveAnim.setFillAfter(true);
                        posterOne.startAnimation(thisDownUpMoveAnim);

                        // The back view is given the new image before it slides in, so it arrives
                        // already showing the next poster.
                        posterTwo.setSrc(((PosterItem2) posters.get(currentIndex)).url);
                        posterTwo.clearAnimation();
                        thisUpBelowUpMoveAnim.setFillAfter(true);
                        posterTwo.startAnimation(thisUpBelowUpMoveAnim);
                        isFirstShown = !isFirstShown;
                    } else {
                        // Mirror of the branch above with the roles swapped: posterTwo leaves and
                        // posterOne receives the next image.
                        posterTwo.clearAnimation();
                        thisDownUpMoveAnim.setFillAfter(true);
                        posterTwo.startAnimation(thisDownUpMoveAnim);

                        posterOne.setSrc(((PosterItem2) posters.get(currentIndex)).url);
                        posterOne.clearAnimation();
                        thisUpBelowUpMoveAnim.setFillAfter(true);
                        posterOne.startAnimation(thisUpBelowUpMoveAnim);
                        // Equivalent to negating the flag; it flips from false to true here.
                        isFirstShown = !isFirstShown ? true : false;
                    }
                    //修改底层的文字显示
                    posterNumText.setText((currentIndex + 1) + "/" + posters.size());
                    videoNameText.setText(((PosterItem2) posters.get(currentIndex)).title);
                    // Each step restarts the hide timer for the controls.
                    delayedTask.postDelayed(1000, tickListener);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    downArrow.setVisibility(View.VISIBLE);
                    upArrow.setVisibility(View.VISIBLE);
                    // Moving up decreases rawIndex. Because it starts at a large multiple of the
                    // size, it stays positive and the modulo wraps from index 0 back to the last
                    // poster.
                    rawIndex = rawIndex - 1;
                    // This check cannot be true here, because the earlier size check already
                    // excludes an empty list.
                    if (posters.isEmpty()) {
                        handle = false;
                    } else {
                        // Example with 3 posters: rawIndex 3000000 becomes 2999999, and 2999999 %
                        // 3 = 2, the last poster.
                        currentIndex = rawIndex % posters.size();
                        // The up step uses the same swap as the down step but plays the down-move
                        // pair, and the incoming view uses the above-poster animation.
                        if (isFirstShown) {
                            posterOne.clearAnimation();
                            thisDownDownMoveAnim.setFillAfter(true);
                            posterOne.startAnimation(thisDownDownMoveAnim);

                            posterTwo.clearAnimation();
                            posterTwo.setSrc(((PosterItem2) posters.get(currentIndex)).url);
                            thisUpAboveDownDownMoveAnim.setFillAfter(true);
                            posterTwo.startAnimation(thisUpAboveDownDownMoveAnim);
                            // Flips the front-view flag, the same as the negation in the down
                            // step.
                            isFirstShown = !isFirstShown ? true : false;
                        } else {
                            posterTwo.clearAnimation();
                            thisDownDownMoveAnim.setFillAfter(true);
                            posterTwo.startAnimation(thisDownDownMoveAnim);

                            posterOne.clearAnimation();
                            posterOne.setSrc(((PosterItem2) posters.get(currentIndex)).url);
                            thisUpAboveDownDownMoveAnim.setFillAfter(true);
                            posterOne.startAnimation(thisUpAboveDownDownMoveAnim);
                            isFirstShown = !isFirstShown ? true : false;
                        }
                        //修改底层的文字显示
                        posterNumText.setText((currentIndex + 1) + "/" + posters.size());
                        videoNameText.setText(((PosterItem2) posters.get(currentIndex)).title);
                        // Restarts the hide timer so the controls stay visible for 1000 ms after
                        // the last step.
                        delayedTask.postDelayed(1000, tickListener);
                    }

                } else {
                    handle = false;
                }
            }
            // True consumes the press; false lets the system handle it, for example to move focus.
            return handle;
        }
        return true;
    }

    /**
     * 延时任务回调
     */
    private ChosenListener tickListener = new ChosenListener() {
        @Override
        public void run() {
            // Runs on the ChosenHolder delay after a show or key step, and hides all four controls
            // whatever the list size.
            PosterShow.this.setControlsVisible(false);
        }
    };

    /**
     * 获取当前焦点的图片链接
     */
    public String getPosterUrl() {
        // Returns the url at currentIndex. That is 0 right after setData and otherwise the last
        // key step's index. An empty or absent list yields "".
        if (posters != null && !posters.isEmpty()) {
            return ((PosterItem2) posters.get(currentIndex)).url;
        }
        return "";
    }

    /**
     * 加载数据显示
     */
    public void setData(ArrayList poss) {
        // Resetting first clears the old images and controls and sets the indexes to zero before
        // the new list is applied.
        reset();
        Logger.log("PosterShow","PosterShow resetData finish");
        // A null or empty argument takes the default branch.
        if (poss != null && poss.size() > 0) {
            Logger.log("PosterShow","PosterShow show:"+((PosterItem2)poss.get(0)).url);
            // The caller's list object itself is kept, so later changes the caller makes to it are
            // seen by key handling and getPosterUrl.
            this.posters = poss;
            // Only the first poster is loaded now. posterTwo is loaded lazily on each key step
            // with the item at the new index.
            posterOne.setSrc(((PosterItem2) poss.get(0)).url);
            // The back view starts blank on a black background until the first key step gives it
            // an image.
            posterTwo.setImageDrawable(new BitmapDrawable());
            posterTwo.setBackgroundResource(android.R.color.black);
            videoNameText.setText(((PosterItem2) poss.get(0)).title);
            // Starts the counter at the first position to match the image just loaded.
            posterNumText.setText("1/" + poss.size());
            // Example: 5 posters give rawIndex 5000000. Then 5000000 % 5 = 0 for the first poster,
            // and one step up gives 4999999 % 5 = 4, the last poster.
            rawIndex = poss.size() * 1000000;
        } else {
            Logger.log("PosterShow","PosterShow default");
            // An empty list makes dispatchKeyEvent return false for every press and getPosterUrl
            // return "". The controls stay hidden because reset already hid them.
            this.posters = new ArrayList();
            // Clears the image cache before the default poster is shown.
            SystemUtil.clearImageCache();
            // Passes posterOne with false to SystemUtil so it shows the default poster in place of
            // list content.
            SystemUtil.showDefaultPoster(context, posterOne, false);
        }
    }

    public void setListener(PosterListener2 pl) {
        // Logs the call and stores the listener in the package-visible field.
        Logger.log("PosterShow","postershow setListener");
        listener = pl;
    }
}
