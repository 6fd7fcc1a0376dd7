/*
 * Ease-out curve 1 - (1 - t)^power; with power 4, t = 0.5 gives 1 - 0.0625 = 0.9375.
 */
package com.hm.playsdk.viewModule.interpolator;

import android.view.animation.Interpolator;

/**
 * 幂函数插值器
 */
public class PowerInterpolator implements Interpolator {

    /**
     * The default 3 is always replaced by the constructor argument.
     */
    private double power = 3;
    private boolean reverse;

    /**
     * @param power 阶数
     */
    public PowerInterpolator(double power) {
        this.power = power;
    }

    @Override
    public float getInterpolation(float input) {
        return reverse ? 1 - ease(input) : ease(input);
    }

    public float ease(float input) {
        return 1 - (float) Math.pow(1 - input, power);
    }

}
