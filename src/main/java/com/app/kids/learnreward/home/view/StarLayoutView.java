/*
 * Shows a star icon with a "+ score" label in one of two stacked slots, and animates a swap of
 * slots whenever a new reward arrives. The first star image's tag holds the toggle, and showReward
 * reads and flips it. The incoming slot shrinks from an enlarged, transparent state down to normal
 * size. The outgoing slot fades out and is then enlarged again while invisible, so it is ready for
 * its next entrance. The view also sets its own focus look.
 */
package com.app.kids.learnreward.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.app.kids.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.plugin.res.ResManager;

public class StarLayoutView extends FocusRelativeLayout {
    private FocusImageView firstStarImage;
    private FocusTextView firstRewardText;
    private FocusImageView secondStarImage;
    private FocusTextView secondRewardText;
    /**
     * Applied only to fade-outs, in milliseconds, so the outgoing slot lingers briefly while the
     * new one starts growing in.
     */
    private final int startDelay = 150;
    private final int duration = 500;
    /**
     * One accelerate interpolator is shared by every fade, so each motion speeds up toward its
     * end.
     */
    private Interpolator interpolator = new AccelerateInterpolator();

    public StarLayoutView(Context context) {
        super(context);
        initView();
    }

    public StarLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StarLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        ResManager.getInstance().inflate(R.layout.view_star_layout, this, true);
        firstStarImage = (FocusImageView)findViewById(R.id.star_img_first_view);
        firstRewardText = (FocusTextView)findViewById(R.id.reward_text_first_view);
        secondStarImage = (FocusImageView)findViewById(R.id.star_img_second_view);
        secondRewardText= (FocusTextView)findViewById(R.id.reward_text_second_view);

        // Start state: the first slot is visible and the second hidden. With the tag false, the
        // first showReward call brings in the second slot.
        firstStarImage.setTag(false);
        showItems(firstRewardText, firstStarImage);
        secondStarImage.setTag(true);
        hideItems(secondRewardText, secondStarImage);
        setFocusable(true);
        initFocusParams();
    }

    private void initFocusParams() {
        setFocusParams(new FocusParams(1.1f, 1.1f, 0f, 1f,
                new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.def_item_focused_shadow))));
        setFocusPadding(30, 18, 30, 54);
        setDrawFocusAboveContent(true);
    }

    /**
     * Sets the first slot's label directly, with no animation; the label is "+ " followed by the
     * given text, for example "+ 5".
     */
    public void setData(String star) {
        firstRewardText.setText("+ " + star);
    }

    public void showReward(String star) {
        // the first star's tag tells whether the first slot is the one to show next
        if((boolean)firstStarImage.getTag()) {
            firstRewardText.setText("+ " + star);
            fadeIn(firstRewardText, firstStarImage);
            fadeOut(secondRewardText, secondStarImage);
            // Flipped so the next call swaps back to the other slot.
            firstStarImage.setTag(false);
        } else {
            secondRewardText.setText("+ " + star);
            fadeIn(secondRewardText, secondStarImage);
            fadeOut(firstRewardText, firstStarImage);
            firstStarImage.setTag(true);
        }
    }

    /**
     * Listener with empty methods, so the anonymous subclasses below override only onAnimationEnd.
     */
    class StarAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    private void fadeOut(final FocusTextView text, final FocusImageView image) {
        ViewPropertyAnimator.animate(text).setDuration(duration).alpha(0f)
                .setInterpolator(interpolator).setStartDelay(startDelay)
                .setListener(new StarAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once faded out, the text is set to 2x while invisible, matching
                        // hideItems, so the next fadeIn shrinks it back from double size.
                        text.setScaleX(2f);
                        text.setScaleY(2f);
                        text.setAlpha(0f);
                    }
                }).start();

        ViewPropertyAnimator.animate(image).setDuration(duration).alpha(0f)
                .setInterpolator(interpolator).setStartDelay(startDelay)
                .setListener(new StarAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Images use 3x instead of the text's 2x, mirroring hideItems.
                        image.setScaleX(3f);
                        image.setScaleY(3f);
                        image.setAlpha(0f);
                    }
                }).start();
    }

    private void fadeIn(final FocusTextView text, final FocusImageView image) {
        // Animates scale and alpha to 1 over 500 ms with no start delay; the end listener sets the
        // same final values again.
        ViewPropertyAnimator.animate(text).setDuration(duration).scaleX(1f)
                .scaleY(1f).alpha(1f).setInterpolator(interpolator)
                .setListener(new StarAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        text.setAlpha(1f);
                        text.setScaleX(1f);
                        text.setScaleY(1f);
                    }
                }).start();

        ViewPropertyAnimator.animate(image).setDuration(duration).scaleX(1f)
                .scaleY(1f).alpha(1f).setInterpolator(interpolator)
                .setListener(new StarAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        image.setScaleX(1f);
                        image.setScaleY(1f);
                        image.setAlpha(1f);
                    }
                }).start();
    }

    private void hideItems(final FocusTextView text, final FocusImageView image) {
        // A zero duration applies the hidden state at once: text at 2x, image at 3x, both
        // transparent.
        ViewPropertyAnimator.animate(text).scaleX(2f).scaleY(2f).alpha(0f).setDuration(0).start();
        ViewPropertyAnimator.animate(image).scaleX(3f).scaleY(3f).alpha(0f).setDuration(0).start();
    }

    private void showItems(final FocusTextView text, final FocusImageView image) {
        ViewPropertyAnimator.animate(text).scaleX(1f).scaleY(1f).alpha(1f).setDuration(0).start();
        ViewPropertyAnimator.animate(image).scaleX(1f).scaleY(1f).alpha(1f).setDuration(0).start();
    }
}
