/*
 * Piecewise power ease-in-out: amplitude·x^exponent up to 0.5, mirrored as 1 -
 * amplitude·(1-x)^exponent above it. The defaults meet at 0.5, since 4·0.125 = 0.5; other pairs
 * meet only if amplitude·0.5^exponent is 0.5.
 */
package com.lib.baseView.rowview.interpolator;

import android.view.animation.Interpolator;

public class PowerInterpolator implements Interpolator {

	private double exponent = 3.0;
	private float amplitude = 4.0f;

	public PowerInterpolator() {
	}

	/**
	 * Sets exponent for power function from Cartesian coordinates: y = x^expondent.
	 */
	public PowerInterpolator(double ex) {
		exponent = ex;
	}

	public PowerInterpolator(float max, double ex) {
		exponent = ex;
		amplitude = max;
	}

	@Override
	public float getInterpolation(float x) {
		return (x <= 0.5f ? amplitude * (float) Math.pow(x, exponent)
				: 1f - amplitude * (float) Math.pow(1 - x, exponent)
		);
	}
}
