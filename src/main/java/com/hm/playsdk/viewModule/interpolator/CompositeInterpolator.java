/*
 * Switches easing curves by an externally set progress: above 0.8 a fourth-power ease-out,
 * otherwise the Bezier curve reflected through its midpoint via 1 - f(1 - x).
 */
package com.hm.playsdk.viewModule.interpolator;

import android.view.animation.Interpolator;

import com.telvino.lib.uisdk.a.CubicBezierInterpolator;

/**
 * 组合插值器
 */
public class CompositeInterpolator implements Interpolator {

    private Interpolator powerInterpolator = new PowerInterpolator(4);
    private Interpolator bezierInterpolator = new CubicBezierInterpolator(0.4f, 0.6f, 0.64f, 1.07f);

    private float progress = 0;

    @Override
    public float getInterpolation(float input) {
        // progress is read on every call, so changing it mid-animation switches curves at the next
        // frame.
        return progress > 0.8f ? powerInterpolator.getInterpolation(input) : 1 - bezierInterpolator.getInterpolation(1 - input);
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
