/*
 * Evaluates a fixed cubic with no state.
 */
package com.lib.baseView.rowview.interpolator;

import android.view.animation.Interpolator;

/**
 * Scale curve that overshoots slightly and settles back: y = t^2 * ((k+1)t + k) + 1 with
 * t = x - 1 and tension k = 1.2.
 */
public class ScaleInterpolator implements Interpolator {

	private static final float TENSION = 1.2f;

	@Override
	public float getInterpolation(float x) {
		float t = x - 1f;
		// At x 0, t is -1 and gives 1 * (-2.2 + 1.2) + 1 = 0; at x 1, t is 0 and gives 1.
		return t * t * ((TENSION + 1f) * t + TENSION) + 1f;
	}
}
