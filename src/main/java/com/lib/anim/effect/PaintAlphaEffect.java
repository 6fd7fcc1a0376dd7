/*
 * Sets the alpha of the given paint, interpolated linearly between a start and end opacity given
 * as 0..1 fractions and scaled to 0..255.
 */
package com.lib.anim.effect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Interpolator;

import com.lib.anim.AnimationEffect;
import com.lib.anim.Element;

public class PaintAlphaEffect extends AnimationEffect {

    private final int startAlpha;
    private final int alphaDelta;

    public PaintAlphaEffect(Interpolator interpolator, int startFrame, int duration, float startAlpha, float endAlpha) {
        super(interpolator, startFrame, duration);
        this.startAlpha = (int) (startAlpha * 255);
        this.alphaDelta = (int) ((endAlpha - startAlpha) * 255);
    }

    @Override
    protected void applyEffect(Element element, Canvas canvas, Paint paint, float delta) {
        int currentAlpha = (int) (startAlpha + alphaDelta * delta);
        // Capped at 255 for interpolators that overshoot, such as the elastic one; the alpha stays
        // on the paint object after this call.
        currentAlpha = 255 < currentAlpha ? 255 : currentAlpha;

        paint.setAlpha(currentAlpha);
    }

}
