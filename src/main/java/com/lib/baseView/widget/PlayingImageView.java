/*
 * An image view whose background is a frame animation that runs only while the view is visible.
 * The constructor starts it if the view is already visible. The boolean setVisibility switches
 * between VISIBLE and INVISIBLE and starts or stops the animation to match.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.telvino.lib.uisdk.widget.FocusImageView;
import com.lib.common.R;

public class PlayingImageView extends FocusImageView {

	private AnimationDrawable animation;

	public PlayingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PlayingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlayingImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setFocusable(false);
		animation = (AnimationDrawable) getResources().getDrawable(
				R.drawable.video_playing_icon);
		this.setBackgroundDrawable(animation);
		// The animation is started or stopped once here to match the view's visibility at
		// construction time.
		if (getVisibility() == View.VISIBLE)
			animation.start();
		else
			animation.stop();
	}

	public void stopAnimation() {
		if (animation != null && animation.isRunning())
			animation.stop();
	}

	public void startAnimation() {
		if (animation != null && !animation.isRunning())
			animation.start();
	}

	/**
	 * This overload is the one that keeps the animation in step. Calling setVisibility(int)
	 * directly changes only the visibility.
	 */
	public void setVisibility(boolean visible) {
		if (visible) {
			setVisibility(View.VISIBLE);
			startAnimation();
		} else {
			setVisibility(View.INVISIBLE);
			stopAnimation();
		}
	}
}
