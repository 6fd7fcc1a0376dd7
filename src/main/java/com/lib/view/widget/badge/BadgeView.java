/*
 * A NetFocusImageView that either paints a filled circle itself or, in image mode, lets the parent
 * draw a loaded picture. attachTo finds or inserts the badge in a container. The chained setters
 * then change the type, margins and size through the badge's layout params, so they need the badge
 * to be attached first.
 */
package com.lib.view.widget.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lib.view.widget.NetFocusImageView;

/**
 * Corner badge laid over a view: type 1 shows an image from a URL, type 0 a red dot.
 */
public class BadgeView extends NetFocusImageView {

	public static final int TYPE_DOT = 0;
	public static final int TYPE_IMAGE = 1;

	private int badgeType = TYPE_DOT;
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BadgeView(Context context) {
		super(context);
		// The badge never takes focus, so it does not interfere with navigation on the view it
		// decorates.
		setFocusable(false);
		dotPaint.setColor(0xFFFF3B30);
	}

	/** Puts a badge on the view (into it when it is a layout, else beside it), reusing one already there. */
	public static BadgeView attachTo(View target) {
		// A target that is not a ViewGroup must already have a ViewGroup parent.
		ViewGroup host = target instanceof ViewGroup ? (ViewGroup) target : (ViewGroup) target.getParent();
		// Only one badge per container: the first BadgeView child found is returned, whichever
		// view it was attached for, so sibling targets share it.
		for (int i = 0; i < host.getChildCount(); i++) {
			if (host.getChildAt(i) instanceof BadgeView) {
				return (BadgeView) host.getChildAt(i);
			}
		}
		BadgeView badge = new BadgeView(target.getContext());
		// Wraps its content; margins and size are adjusted afterwards through setMargins and
		// setSize.
		host.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return badge;
	}

	public BadgeView setBadgeType(int type) {
		this.badgeType = type;
		invalidate();
		return this;
	}

	public BadgeView setMargins(int left, int top, int right, int bottom) {
		// Needs existing margin layout params, so call it after attachTo.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		setLayoutParams(lp);
		return this;
	}

	public BadgeView setSize(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
		return this;
	}

	@Override
	public void setImageUrl(String url) {
		// In dot mode the URL is ignored, so set the type before the URL.
		if (badgeType == TYPE_IMAGE) {
			displayImage(url);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (badgeType == TYPE_DOT) {
			// The radius is half the shorter side. For example, a 20 by 30 view gets a circle of
			// radius 10 centred at (10, 15).
			float r = Math.min(getWidth(), getHeight()) / 2f;
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, dotPaint);
			return;
		}
		// Image mode uses the normal image drawing.
		super.onDraw(canvas);
	}
}
