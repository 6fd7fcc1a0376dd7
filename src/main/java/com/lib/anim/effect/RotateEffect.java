/*
 * Rotates the canvas by an angle moving linearly from start to end degrees, pivoting around the
 * element's x, y plus optional offsets.
 */
package com.lib.anim.effect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Interpolator;

import com.lib.anim.AnimationEffect;
import com.lib.anim.Element;

public class RotateEffect extends AnimationEffect {

	private final float startAngle;
	private final float angleDelta;

	private final float pivotXOffset;
	private final float pivotYOffset;

	public RotateEffect(Interpolator interpolator, int startFrame, int duration, float startAngle, float endAngle) {
		// Zero offsets rotate around the element's own position.
		this(interpolator, startFrame, duration, startAngle, endAngle, 0f, 0f);
	}

	public RotateEffect(Interpolator interpolator, int startFrame, int duration, float startAngle, float endAngle,
		float pivotXOffset, float pivotYOffset) {
		super(interpolator, startFrame, duration);
		this.startAngle = startAngle;
		this.angleDelta = endAngle - startAngle;
		this.pivotXOffset = pivotXOffset;
		this.pivotYOffset = pivotYOffset;
	}

	@Override
	protected void applyEffect(Element v, Canvas canvas, Paint paint, float delta) {
		// Example: 0 to 90 degrees at progress 0.5 rotates by 45 around (x + pivotXOffset, y +
		// pivotYOffset). The rotation is not undone here, so it stays on the canvas for whatever
		// is drawn next.
		canvas.rotate(startAngle +  angleDelta* delta, v.x +pivotXOffset, v.y + pivotYOffset);
	}

}
