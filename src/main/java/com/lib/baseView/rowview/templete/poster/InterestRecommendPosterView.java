/*
 * Adds a 150-by-150 scaled icon, centered horizontally over the poster, and spins it one full turn
 * counterclockwise each time the Enter key is released on the view. The icon is created lazily in
 * addContentView, after the base class has built its content, and its top margin is derived from
 * imageHeight. Every spin shares one listener that sets the icon's rotation back to zero on start,
 * end and cancel, so each press starts from an upright icon.
 */
package com.lib.baseView.rowview.templete.poster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.baseView.rowview.templete.poster.base.PosterView;
import com.lib.common.R;
import com.lib.card.model.CardItem;
import com.lib.view.widget.NetFocusImageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.plugin.res.ResManager;

/**
 * Description :推荐列表图片view
 */

public class InterestRecommendPosterView extends PosterView {
    private NetFocusImageView tryIcon;
    /**
     * Easing curve shared by every spin: the turn starts fast and slows toward the end.
     */
    private Interpolator rotateInterpolator = new CubicBezierInterpolator(0.10f, 0.45f, 0.58f, 1f);
    /**
     * Because rotation goes back to 0 at every boundary, the absolute -360 target always means a
     * full turn, and a cancelled spin snaps back upright.
     */
    private Animator.AnimatorListener rotateListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            tryIcon.setRotation(0);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            tryIcon.setRotation(0);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            tryIcon.setRotation(0);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public InterestRecommendPosterView(Context context) {
        super(context);
    }

    public InterestRecommendPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterestRecommendPosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addContentView(CardItem cardItem) {
        super.addContentView(cardItem);
        // The null check keeps a single icon when addContentView runs again, for example when the
        // view is rebound.
        if (tryIcon == null) {
            tryIcon = new NetFocusImageView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScaleUtil.scale(150), ScaleUtil.scale(150));
            // Integer division truncates before scaling, and a taller image gives a smaller
            // margin; for example, imageHeight 240 gives 22080 / 240 = 92 before scaling.
            params.topMargin = ScaleUtil.scale(22080 / imageHeight);
            // -1 equals RelativeLayout.TRUE, which turns the rule on.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            addView(tryIcon, params);
            tryIcon.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.common_icon_guess_try));
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int code = KeyUtil.getKeyCode(event);
        // Only Enter starts a spin; every key, Enter included, is still passed on to the parent
        // handler below.
        if (code == KeyEvent.KEYCODE_ENTER) {
            initBadgeText();
        }
        return super.onKeyUp(keyCode, event);
    }


    private void initBadgeText() {
        // Cancelling first stops a spin that is still running, and the listener's cancel callback
        // resets the icon to 0, so the new 500 ms turn always covers the full 360 degrees.
        ViewPropertyAnimator.animate(tryIcon).cancel();
        ViewPropertyAnimator.animate(tryIcon).rotation(-360).setDuration(500).setInterpolator(rotateInterpolator).
                setListener(rotateListener).start();
    }
}
