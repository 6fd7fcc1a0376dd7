/*
 * A full-screen dialog layout shows a bedtime reminder with two choices, then switches to a
 * thank-you screen with a flower animation. initViews inflates the layout, paints a vertical
 * gradient background and preselects the first button. dispatchKeyEvent moves the selection with
 * up and down keys. On enter or back it calls setMode, which hides the button row, shows the
 * thank-you button and text, and can start the flower and bloom animations followed by a
 * timer-delayed pulsing light. The Listener receives onExit and onNoThanks from key handling, and
 * release cancels the timer and clears the flower animations.
 */
package com.hm.playsdk.alarmClockRemindView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.R;
import com.lib.baseView.widget.KidsGoodNightButtonView;
import com.lib.util.BaseTimer;
import com.lib.view.widget.dialog.view.DialogRootLayout;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.plugin.res.ResManager;

import java.util.Random;

public class AlarmClockRemindView extends DialogRootLayout {

    private FocusImageView relaxImage;
    private FocusImageView thxImage;
    private FocusImageView yupaiImage;
    private FocusTextView noticeOne;
    private FocusTextView noticeTwo;
    private FocusImageView shortLineImage;
    private KidsGoodNightButtonView sleepButton;
    private KidsGoodNightButtonView lookButton;
    private FocusImageView catImage;
    private FocusImageView islandImage;
    private FocusImageView flowerImage;
    private FocusImageView flowerBloomImage;
    private FocusImageView flowerLightImage;
    /**
     * Drawable ids for the plain flower and its bloomed form. setFlowerRes always assigns both
     * together, so the two images come from the same pair.
     */
    private int flowerRes;
    private int flowerBloomRes;
    private KidsGoodNightButtonView thxButton;
    private FocusLinearLayout buttonLayout;
    /**
     * The highlighted choice while the button row is shown: 0 is the sleep button and 1 is the
     * look button. The up and down keys only move it between these two values.
     */
    private int selectedIndex = 0;
    /**
     * Created lazily by setMode or startTimer and reused for the delayed light animation. release
     * cancels it and sets it to null, so the next call builds a new one.
     */
    private BaseTimer timer;
    private Listener listener;
    /**
     * Kept in a field so setVisibility can reattach it when the view is shown again after release
     * or a hide has detached it.
     */
    GradientDrawable background;

    public AlarmClockRemindView(Context context) {
        super(context);
        initViews(context);
    }

    public AlarmClockRemindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AlarmClockRemindView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Shared by all three constructors. It inflates the layout into this view, then finds each
     * child and loads its drawable or text through ResManager. The sleep button starts highlighted
     * with selectedIndex 0 and the other two buttons start unhighlighted, which is the starting
     * state dispatchKeyEvent relies on.
     */
    private void initViews(Context context) {
        ResManager.getInstance().inflate(R.layout.view_kids_clock_remind, this, true);
        background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#070f27"),
                Color.parseColor("#21376a")});
        setBackgroundDrawable(background);

        buttonLayout = (FocusLinearLayout) findViewById(R.id.kids_clock_remind_button_layout);
        buttonLayout.setVisibility(VISIBLE);

        sleepButton = (KidsGoodNightButtonView) findViewById(R.id.kids_clock_thx_button_sleep);
        sleepButton.setButtonText(ResManager.getInstance().getString(R.string.kids_clock_remind_gorelax));
        sleepButton.setFocusChangedState(true);
        selectedIndex = 0;

        lookButton = (KidsGoodNightButtonView) findViewById(R.id.kids_clock_thx_button_look);
        lookButton.setButtonText(ResManager.getInstance().getString(R.string.kids_clock_remind_continue));
        lookButton.setFocusChangedState(false);

        thxButton = (KidsGoodNightButtonView) findViewById(R.id.kids_clock_thx_button);
        thxButton.setButtonText(ResManager.getInstance().getString(R.string.kids_clock_thx_nothx));
        thxButton.setFocusChangedState(false);

        relaxImage = (FocusImageView) findViewById(R.id.kids_clock_remind_relax);
        relaxImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_clock_remind_relax));

        thxImage = (FocusImageView) findViewById(R.id.kids_clock_remind_thx);
        thxImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_clock_remind_thx));

        yupaiImage = (FocusImageView) findViewById(R.id.kids_clock_remind_notice_yupai);
        yupaiImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_alarm_clock_setting_yupai));

        noticeOne = (FocusTextView) findViewById(R.id.kids_clock_remind_notice_one);
        noticeTwo = (FocusTextView) findViewById(R.id.kids_clock_remind_notice_two);

        shortLineImage = (FocusImageView) findViewById(R.id.kids_alarm_clock_setting_line_short_img);
        shortLineImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_alarm_clock_setting_line_short));
        catImage = (FocusImageView) findViewById(R.id.kids_clock_remind_cat_princess);
        catImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_clock_remind_cat_princess));

        islandImage = (FocusImageView) findViewById(R.id.kids_clock_thx_island_img);
        islandImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_clock_thx_island));

        flowerImage = (FocusImageView) findViewById(R.id.kids_clock_thx_flower);
        // The flower and bloom images get the same pivot, (88, 240) in design units converted by
        // ScaleUtil. Their scale animations then grow from that point instead of from the view
        // centre.
        flowerImage.setPivotX(ScaleUtil.scale(88));
        flowerImage.setPivotY(ScaleUtil.scale(240));

        flowerBloomImage = (FocusImageView) findViewById(R.id.kids_clock_thx_flower_bloom);
        flowerBloomImage.setPivotX(ScaleUtil.scale(88));
        flowerBloomImage.setPivotY(ScaleUtil.scale(240));

        flowerLightImage = (FocusImageView) findViewById(R.id.kids_clock_thx_flower_light);

        // Random.nextInt(2) yields 0 or 1, so one of the first two flower pairs is picked for this
        // view.
        setFlowerRes(new Random().nextInt(2));
    }

    public void setListener(Listener l) {
        this.listener = l;
    }

    /**
     * Same as the two-argument form with showAnimation set to true.
     */
    public void setMode(Mode mode) {
        setMode(mode, true);
    }

    /**
     * Turns the view into the thank-you state: hides the choice row and relax image, highlights
     * the thank-you button, and places the notice marker and the single notice line at fixed
     * margins through setViewLayout. After this, buttonLayout is no longer shown, so
     * dispatchKeyEvent sends keys to its thank-you branch. With showAnimation false, only the
     * layout changes and no animation or timer starts.
     */
    public void setMode(Mode mode, boolean showAnimation) {
        buttonLayout.setVisibility(View.GONE);
        sleepButton.setFocusChangedState(false);
        lookButton.setFocusChangedState(false);
        thxButton.setVisibility(View.VISIBLE);
        thxButton.setFocusChangedState(true);
        relaxImage.setVisibility(View.GONE);
        thxImage.setVisibility(View.VISIBLE);
        setViewLayout(yupaiImage, 698, 397);
        noticeTwo.setVisibility(View.GONE);
        noticeOne.setText(ResManager.getInstance().getString(R.string.kids_clock_thx_notice));
        setViewLayout(noticeOne, 771, 414);
        catImage.setVisibility(View.GONE);

        if (showAnimation) {
            if (timer == null) {
                timer = new BaseTimer();
            }
            // In bloom mode the flower fades out while the bloom grows in over 3000 ms, and the
            // light is scheduled with a delay of 5000. In flower mode only the flower grows, and
            // the light is scheduled with a delay of 2000.
            if (mode == Mode.MODE_FLOWER_BLOOM) {
                animateFlower();
                animateBloom();
                timer.schedule(5000, new BaseTimer.TimerCallback() {
                    @Override
                    public void callback() {
                        animateLight();
                    }
                });
            } else if (mode == Mode.MODE_FLOWER) {
                animateFlowerScale();
                timer.schedule(2000, new BaseTimer.TimerCallback() {
                    @Override
                    public void callback() {
                        animateLight();
                    }
                });
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = KeyUtil.getKeyCode(event);
        if (KeyEvent.ACTION_DOWN == event.getAction()) {
            if (buttonLayout.isShown()) { // 按钮布局显示时在两个按钮间切换选中
                // Clears the thank-you highlight while the choice row is active, so only sleep or
                // look appears selected.
                thxButton.setFocusChangedState(false);
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (selectedIndex == 0) {
                        selectedIndex = 1;
                        sleepButton.setFocusChangedState(false);
                        lookButton.setFocusChangedState(true);
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (selectedIndex == 1) {
                        selectedIndex = 0;
                        sleepButton.setFocusChangedState(true);
                        lookButton.setFocusChangedState(false);
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    switch (selectedIndex) {
                        case 0:
                            setMode(Mode.MODE_FLOWER_BLOOM);
                            return true;
                        case 1:
                            if (listener != null)
                                listener.onExit();
                            setMode(Mode.MODE_FLOWER, false);
                            return true;
                        case 2:
                            break;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listener != null)
                        listener.onExit();
                    setMode(Mode.MODE_FLOWER, false);
                    return true;
                }
            } else if (thxButton.isShown()) {
                thxButton.setFocusChangedState(true);
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listener != null)
                        listener.onNoThanks();
                    return true;
                }
            }
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * Puts the view straight into the thank-you layout and starts all three animations at once,
     * with no timer delay before the light.
     */
    private void showFinalState() {
        buttonLayout.setVisibility(View.GONE);
        sleepButton.setFocusChangedState(true);
        lookButton.setFocusChangedState(true);
        thxButton.setVisibility(View.VISIBLE);
        thxButton.setFocusChangedState(true);
        relaxImage.setVisibility(View.GONE);
        thxImage.setVisibility(View.VISIBLE);
        setViewLayout(yupaiImage, 698, 397);
        noticeTwo.setVisibility(View.GONE);
        noticeOne.setText(ResManager.getInstance().getString(R.string.kids_clock_thx_notice));
        setViewLayout(noticeOne, 771, 414);
        catImage.setVisibility(View.GONE);

        animateFlower();
        animateBloom();
        animateLight();
    }

    /**
     * Maps an index to a matching pair of flower and bloom drawable ids. An index that matches no
     * case leaves both fields unchanged.
     */
    private void setFlowerRes(int index) {
        switch (index) {
            case 0:
                flowerRes = R.drawable.kids_clock_thx_flower0;
                flowerBloomRes = R.drawable.kids_clock_thx_flower0_bloom;
                break;
            case 1:
                flowerRes = R.drawable.kids_clock_thx_flower1;
                flowerBloomRes = R.drawable.kids_clock_thx_flower1_bloom;
                break;
            case 2:
                flowerRes = R.drawable.kids_clock_thx_flower2;
                flowerBloomRes = R.drawable.kids_clock_thx_flower2_bloom;
                break;
        }
    }

    /**
     * Cancels any pending light callback and drops the timer, detaches the background, and stops
     * the flower and bloom view animations. Their listeners are removed before cancel, so
     * cancelling does not call them back.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setBackgroundDrawable(null);
        if (flowerImage != null) {
            if (flowerImage.getAnimation() != null) {
                flowerImage.getAnimation().setAnimationListener(null);
                flowerImage.getAnimation().cancel();
            }
            flowerImage.clearAnimation();
        }
        if (flowerBloomImage != null) {
            if (flowerBloomImage.getAnimation() != null) {
                flowerBloomImage.getAnimation().setAnimationListener(null);
                flowerBloomImage.getAnimation().cancel();
            }
            flowerBloomImage.clearAnimation();
        }

    }

    /**
     * Runs the same animation and timer sequence as setMode with animation enabled, but leaves the
     * layout untouched.
     */
    public void startTimer(Mode mode) {
        if (timer == null) {
            timer = new BaseTimer();
        }
        if (mode == Mode.MODE_FLOWER_BLOOM) {
            animateFlower();
            animateBloom();
            timer.schedule(5000, new BaseTimer.TimerCallback() {
                @Override
                public void callback() {
                    animateLight();
                }
            });
        } else if (mode == Mode.MODE_FLOWER) {
            animateFlowerScale();
            timer.schedule(2000, new BaseTimer.TimerCallback() {
                @Override
                public void callback() {
                    animateLight();
                }
            });
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The gradient is attached before the view becomes visible and detached after it is hidden
        // or gone, so the view draws no background while it is not visible.
        if (visibility ==  VISIBLE){
            setBackgroundDrawable(background);
        }
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            setBackgroundDrawable(null);
        }
    }

    /**
     * onExit fires when the look option is chosen or back is pressed on the choice screen.
     * onNoThanks fires on enter or back once the thank-you button is shown.
     */
    public interface Listener {
        void onNoThanks();

        void onExit();

    }

    /**
     * Selects which sequence setMode and startTimer run: the flower fade plus bloom, or the flower
     * scale alone.
     */
    public enum Mode {
        MODE_FLOWER_BLOOM,
        MODE_FLOWER
    }



    /**
     * Loads the chosen flower and snaps it to full opacity at half size with a zero-duration
     * animation. It then fades the flower to transparent over 3000 ms while scaling it to full
     * size, and the listener hides the view when that ends.
     */
    private void animateFlower() {
        flowerImage.setImageDrawable(ResManager.getInstance().getDrawable(flowerRes));

        Animator.AnimatorListener alphaListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                flowerImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        };
        ViewPropertyAnimator.animate(flowerImage).alpha(1.0f).scaleX(0.5f).scaleY(0.5f).setDuration(0).start();
        ViewPropertyAnimator.animate(flowerImage).alpha(0.0f).scaleX(1.0f).scaleY(1.0f).setDuration(3000).setListener(alphaListener).start();
    }

    /**
     * The same snap to half size and 3000 ms growth as animateFlower, but with no fade and no hide
     * listener, so the flower stays visible.
     */
    private void animateFlowerScale() {
        flowerImage.setImageDrawable(ResManager.getInstance().getDrawable(flowerRes));
        ViewPropertyAnimator.animate(flowerImage).scaleX(0.5f).scaleY(0.5f).setDuration(0).start();
        ViewPropertyAnimator.animate(flowerImage).scaleX(1.0f).scaleY(1.0f).setDuration(3000).start();
    }

    /**
     * Starts the bloom image transparent at zero scale, then grows and fades it to full size and
     * opacity over 3000 ms around the same pivot as the flower.
     */
    private void animateBloom() {
        flowerBloomImage.setImageDrawable(ResManager.getInstance().getDrawable(flowerBloomRes));

        ViewPropertyAnimator.animate(flowerBloomImage).alpha(0.0f).scaleX(0.0f).scaleY(0.0f).setDuration(0).start();
        ViewPropertyAnimator.animate(flowerBloomImage).alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(3000).start();
    }

    /**
     * Each 500 ms pass fades the light from 0 to 1. REVERSE with INFINITE repeat makes it fade
     * back and forth until the animation is cleared.
     */
    private void animateLight() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        flowerLightImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_clock_thx_flower_light));
        flowerLightImage.startAnimation(alphaAnimation);
    }


    /**
     * Replaces the view's layout params with RelativeLayout params that copy the current width and
     * height. The new params carry the given left and top margins, with right and bottom set to 0.
     */
    public void setViewLayout(View view, int marginLeft, int marginTop) {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        params.setMargins(marginLeft, marginTop, 0, 0);
        RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(params);
        view.setLayoutParams(layoutparam);
    }
}
