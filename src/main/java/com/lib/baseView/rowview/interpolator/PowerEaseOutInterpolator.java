/*
 * Raises the remaining fraction to an integer power and subtracts it from 1; the default exponent
 * is 2.
 */
package com.lib.baseView.rowview.interpolator;

import android.view.animation.Interpolator;

/**
 * Ease-out power curve: y = 1 - (1 - x)^exponent, fast at the start and slowing to the end.
 */
public class PowerEaseOutInterpolator implements Interpolator {

	private final int exponent;

	public PowerEaseOutInterpolator() {
		this(2);
	}

	public PowerEaseOutInterpolator(int exponent) {
		this.exponent = exponent;
	}

	@Override
	public float getInterpolation(float x) {
		// Example: exponent 2 at x 0.5 gives 1 - 0.25 = 0.75; x 0 gives 0 and x 1 gives 1.
		return 1f - (float) Math.pow(1f - x, exponent);
	}
}
