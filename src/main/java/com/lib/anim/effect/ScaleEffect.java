/*
 * Scales the canvas about a pivot at the element's position plus offsets. The X and Y factors each
 * move linearly from their start to end values as progress runs from 0 to 1.
 */
package com.lib.anim.effect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Interpolator;

import com.lib.anim.AnimationEffect;
import com.lib.anim.Element;

public class ScaleEffect extends AnimationEffect {

	private final float startScaleX;
	private final float startScaleY;
	private final float scaleXDelta;
	private final float scaleYDelta;

	private final float pivotXOffset;
	private final float pivotYOffset;

	public ScaleEffect(Interpolator interpolator, int startFrame, int duration, float startScaleX, float startScaleY,
					   float endScaleX, float endScaleY) {
		// Zero offsets scale about the element's x, y, which the bitmap, nine-patch and shape
		// elements use as the centre of their bounds.
		this(interpolator, startFrame, duration, startScaleX, startScaleY, endScaleX, endScaleY, 0f, 0f);
	}

	public ScaleEffect(Interpolator interpolator, int startFrame, int duration, float startScaleX, float startScaleY,
					   float endScaleX, float endScaleY, float pivotXOffset, float pivotYOffset) {
		super(interpolator, startFrame, duration);
		this.startScaleX = startScaleX;
		this.startScaleY = startScaleY;
		this.scaleXDelta = endScaleX - startScaleX;
		this.scaleYDelta = endScaleY - startScaleY;
		this.pivotXOffset = pivotXOffset;
		this.pivotYOffset = pivotYOffset;
	}

	@Override
	protected void applyEffect(Element v, Canvas canvas, Paint paint, float delta) {
		// Example: X from 0.5 to 1.0 at progress 0.4 gives 0.7, and an overshooting interpolator
		// can push a factor past its end value. The scale stays on the canvas after this call.
		canvas.scale(startScaleX + scaleXDelta * delta, startScaleY + scaleYDelta * delta, v.x + pivotXOffset, v.y + pivotYOffset);
	}
}
