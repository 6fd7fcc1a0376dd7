/*
 * Elastic ease-out: an exponentially decaying sine wave that overshoots 1 before settling on it.
 */
package com.lib.anim.interpolator;

import android.view.animation.Interpolator;

public class EaseOutElasticInterpolator implements Interpolator {
	private final double period; // frequency factor of the sine wave

	public EaseOutElasticInterpolator() {
		this.period = Math.PI * 2.5f;
	}

	@Override
	public float getInterpolation(float t) {
		// Gives 0 at t 0 and exactly 1 at t 1, since sin(2.5π) is 1 and sin(0) is 0; between them
		// it swings above 1.
		return (float) (1 - Math.pow(2, -10.0f * t) * Math.sin((1 - t) * period));
	}

}
