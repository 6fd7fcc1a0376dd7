/*
 * A network image view that draws a shadow drawable around itself while it does not have focus.
 * The shadow extends past the view's edges by shadowPadding and is drawn before the children, so
 * it sits behind the image. Callers can replace the drawable or its padding, and a null drawable
 * turns the shadow off.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.common.R;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class NetShadowFocusImageView extends NetFocusImageView {

	private Drawable shadowDrawable;

	/**
	 * Reused on every draw so dispatchDraw does not allocate.
	 */
	private Rect shadowBounds = new Rect();

	private boolean isFocused = false;

	private Rect shadowPadding;

	public NetShadowFocusImageView(Context context) {
		super(context);
		init(context);
	}

	public NetShadowFocusImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public NetShadowFocusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Scaled margins by which the shadow extends past the left, top, right and bottom edges;
		// the larger bottom value gives a deeper shadow below the image.
		shadowPadding = new Rect(ScaleUtil.scale(15),
				ScaleUtil.scale(7), ScaleUtil.scale(15), ScaleUtil.scale(24));
		shadowDrawable = ResManager.getInstance().getDrawable(
				R.drawable.common_un_focus);
	}

	public void setShadowDrawable(Drawable drawable, Rect padding) {
		shadowDrawable = drawable;
		shadowPadding = padding;
	}

	/**
	 * Keeps the current padding and swaps only the drawable.
	 */
	public void setShadowDrawable(Drawable drawable) {
		shadowDrawable = drawable;
	}

	public Drawable getShadowDrawable() {
		return shadowDrawable;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		isFocused = gainFocus;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// For a 200 × 100 view with unscaled padding, the bounds are (-15, -7, 215, 124). The part
		// outside the view shows only if the ancestors do not clip their children.
		if (!isFocused && shadowDrawable != null) {
			shadowBounds.left = 0 - shadowPadding.left;
			shadowBounds.right = getWidth() + shadowPadding.right;
			shadowBounds.top = 0 - shadowPadding.top;
			shadowBounds.bottom = getHeight() + shadowPadding.bottom;
			shadowDrawable.setBounds(shadowBounds);
			shadowDrawable.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

}
