/*
 * Ease-out curve (t−1)^5 + 1: 0 at t=0, 1 at t=1, and 0.96875 at t=0.5.
 */
package com.telvino.lib.uisdk.a;

import android.view.animation.Interpolator;

/**
 * 缓动结束的插值器：(t-1)的5次方加1
 */
public class QuarticEaseOutInterpolator
        implements Interpolator {

    public QuarticEaseOutInterpolator() {
    }

    @Override
    public float getInterpolation(float t) {
        return --t * t * t * t * t + 1;
    }
}
