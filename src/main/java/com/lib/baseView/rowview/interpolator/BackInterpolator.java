/*
 * Back easing: overshootCurve(s) = 1 - (1-s)²((t+1)(1-s) - t), with tension t defaulting to 2.5,
 * runs from 0 to 1 and overshoots above 1 near the end; reversed mirrors it, so it dips below 0 at
 * the start.
 */
package com.lib.baseView.rowview.interpolator;

import android.view.animation.Interpolator;

public class BackInterpolator implements Interpolator {

	private float tension = 2.5f;
	private boolean reversed;

	public BackInterpolator() {
	}

	public BackInterpolator(float tension) {
		this.tension = tension;
	}

	public BackInterpolator(boolean reversed) {
		this.reversed = reversed;
	}

	public BackInterpolator(boolean reversed, float tension) {
		this.reversed = reversed;
		this.tension = tension;
	}

	@Override
	public float getInterpolation(float input) {
		return reversed ? 1 - overshootCurve(1 - input) : overshootCurve(input);
	}

	private float overshootCurve(float s) {
		return 1 - (1 - s) * (1 - s) * ((tension + 1) * (1 - s) - tension);
	}
}
