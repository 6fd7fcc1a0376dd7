/*
 * Shifts the canvas by an offset interpolated from (startX, startY) to (endX, endY); the element's
 * own position is not used.
 */
package com.lib.anim.effect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Interpolator;

import com.lib.anim.AnimationEffect;
import com.lib.anim.Element;

public class TranslateEffect extends AnimationEffect {

	private final int startX;
	private final int startY;
	private final int deltaX;
	private final int deltaY;

	public TranslateEffect(Interpolator interpolator, int startFrame, int duration, int startX, int startY, int endX,
		int endY) {
		super(interpolator, startFrame, duration);
		this.startX = startX;
		this.startY = startY;
		this.deltaX = endX - startX;
		this.deltaY = endY - startY;
	}

	@Override
	protected void applyEffect(Element v, Canvas canvas, Paint paint, float delta) {
		// Example: 0,0 to 100,-40 at progress 0.25 translates by 25,-10; the int deltas are
		// multiplied by a float, so no rounding happens here.
		canvas.translate(startX + deltaX * delta, startY + deltaY * delta);
	}

}
