/*
 * Feeds a cubic ease-out the larger of the animation input and the reported progress capped at 1.
 */
package com.lib.baseView.rowview.interpolator;

import android.view.animation.Interpolator;

/**
 * Scale curve of the focus frame that keeps pace with the view's own fade-in: the frame never
 * lags behind the fade progress that the view reports through setProgress.
 */
public class FocusFadeEffect implements Interpolator {

	private final Interpolator curve = new PowerEaseOutInterpolator(3);
	private float progress;

	public void setProgress(float progress) {
		this.progress = progress;
	}

	@Override
	public float getInterpolation(float input) {
		// Example: input 0.2 with progress 0.5 uses 0.5, giving 1 - 0.5^3 = 0.875.
		return curve.getInterpolation(Math.max(input, Math.min(progress, 1f)));
	}
}
