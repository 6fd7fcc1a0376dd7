/*
 * An animation effect that shakes an element sideways by translating the canvas before it draws,
 * driven by the progress value the base effect supplies.
 */
package com.hm.playsdk.viewModule.tips.practice.option;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Interpolator;

import com.lib.anim.AnimationEffect;
import com.lib.anim.Element;

public class ShakeAnimator extends AnimationEffect {
    protected ShakeAnimator(Interpolator interpolator, int start, int deration) {
        super(interpolator, start, deration);
    }

    @Override
    protected void applyEffect(Element sprite, Canvas canvas, Paint paint, float progress) {
        // Progress 0..1 maps to x 0..250, which is then folded into a continuous, damped swing:
        // out to 50, back to -50 at 150, up to 25 at 225, and home to 0 at 250, in unscaled
        // pixels.
        float x = progress * 250;
        if (x < 50) {
            // do nothing
        } else if (x < 150) {
            x = 100 - x;
        } else if (x < 225) {
            x -= 200;
        } else {
            x = 250 - x;
        }

        canvas.translate(x, 0);
    }
}
