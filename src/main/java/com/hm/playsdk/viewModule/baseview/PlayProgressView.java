/*
 * Image view that spins itself continuously around its centre, running while visible and stopping
 * when hidden or detached.
 */
package com.hm.playsdk.viewModule.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.telvino.lib.uisdk.widget.FocusImageView;

public class PlayProgressView extends FocusImageView {

    private RotateAnimation rotateAnimation;
    
	public PlayProgressView(Context context) {
		super(context);
		startIfVisible();
	}

	public PlayProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		startIfVisible();
	}

	public PlayProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		startIfVisible();
	}
	
	/**
	 * Called from every constructor, so a view created visible starts spinning at once.
	 */
	private void startIfVisible() {
		if (getVisibility() == View.VISIBLE) {
			startRotation();
		}
	}
	
	public void startRotation() {
		// Only one animation runs at a time; a call while one exists does nothing.
		if (rotateAnimation == null) {
			// 36000 degrees over 150000 ms is 100 turns at 1.5 s each, around the view centre,
			// repeating forever.
			rotateAnimation = new RotateAnimation(0f, 36000f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(150000);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			setAnimation(rotateAnimation);
			rotateAnimation.start();
		}
	}
	
	public void cancelRotation() {
		if (rotateAnimation != null) {
			// Unlike stopRotation, leaves the cancelled animation set on the view and keeps the
			// image.
			rotateAnimation.cancel();
			rotateAnimation = null;
		}
	}
	
	public void stopRotationAndClear() {
		stopRotation(true);
	}
	
	public void stopRotation(boolean clear) {
		if (rotateAnimation != null) {
			rotateAnimation.cancel();
			clearAnimation();
			rotateAnimation = null;
		}
		// The image is cleared even when no animation was running.
		if (clear) {
			setImageDrawable(null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (rotateAnimation != null) {
			stopRotationAndClear();
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// The animation is started or stopped before the visibility change is applied.
		if (visibility == View.VISIBLE) {
			startRotation();
		} else {
			stopRotation(false);
		}
		super.setVisibility(visibility);
	}
}
