/*
 * Wobbles the view an IShakeView hands out, along x for left and right keys and along y for every
 * other key code. The running animator is stored in the view's item_shake_tag, where stopShake
 * finds it and cancels it. A cancel calls the view's onShakeCancle, while a normal end only clears
 * the tag.
 */
package com.telvino.lib.uisdk.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.KeyEvent;
import android.view.View;

import com.telvino.lib.uisdk.R;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.iview.IShakeView;

/**
 * Shakes a focused item along the axis of a key that could not move focus.
 */
public final class ShakeUtils {

    private static final int SHAKE_DURATION = 300;

    private ShakeUtils() {
    }

    public static void shake(final IShakeView shakeView, int keyCode) {
        final View view = shakeView.getShakeView();
        // A view whose item_shake_unvalidate tag is Boolean.TRUE is not shaken at all.
        if (view == null || Boolean.TRUE.equals(view.getTag(R.id.item_shake_unvalidate))) {
            return;
        }
        // Any shake already running is cancelled first, so shakes never stack and the new one
        // starts from offset 0.
        stopShake(view);
        boolean horizontal = keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
        FocusParams params = shakeView.getShakeFocusParams();
        float amplitude = ScaleUtil.scale(8f);
        float base = 0f;
        // The focused scale from the params is applied, so the view shakes at its focused size.
        if (params != null) {
            view.setScaleX(params.getScaleX());
            view.setScaleY(params.getScaleY());
        }
        // Keyframes go out by the amplitude, back, out the other way, back, then half out and
        // back, ending at 0 so the view comes to rest in place; before ScaleUtil.init the
        // amplitude is 8 pixels.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, horizontal ? "translationX" : "translationY",
                base, amplitude, base, -amplitude, base, amplitude / 2, base);
        animator.setDuration(SHAKE_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTag(R.id.item_shake_tag, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setTag(R.id.item_shake_tag, null);
                shakeView.onShakeCancle();
            }
        });
        view.setTag(R.id.item_shake_tag, animator);
        animator.start();
    }

    /**
     * Cancels a running shake of the view; the view's onShakeCancle restores it.
     */
    public static void stopShake(View view) {
        Object tag = view.getTag(R.id.item_shake_tag);
        if (tag instanceof Animator) {
            ((Animator) tag).cancel();
        }
    }
}
