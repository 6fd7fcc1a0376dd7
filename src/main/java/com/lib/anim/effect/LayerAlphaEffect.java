/*
 * Fades an element by opening an offscreen canvas layer over the element's rectangle. The layer's
 * alpha moves linearly from the start opacity to the end opacity as progress goes from 0 to 1.
 */
package com.lib.anim.effect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Interpolator;

import com.lib.anim.AnimationEffect;
import com.lib.anim.Element;

public class LayerAlphaEffect extends AnimationEffect {

    private final int startAlpha;
    private final int alphaDelta;

    /**
     * 在元素矩形区域内设置图层透明度
     */
    public LayerAlphaEffect(Interpolator interpolator, int startFrame, int duration, float startAlpha, float endAlpha) {
        super(interpolator, startFrame, duration);
        // Opacities arrive as 0..1 fractions and are stored on the 0..255 scale; e.g. 0.2 to 1.0
        // gives startAlpha 51 and alphaDelta 204.
        this.startAlpha = (int) (startAlpha * 255);
        this.alphaDelta = (int) ((endAlpha - startAlpha) * 255);
    }

    @Override
    protected void applyEffect(Element element, Canvas canvas, Paint paint, float delta) {
        int currentAlpha = (int) (startAlpha + alphaDelta * delta);
        // Only the upper bound is capped, so an interpolator overshooting past 1 stops at 255;
        // values below 0 are passed on as they are.
        currentAlpha = 255 < currentAlpha ? 255 : currentAlpha;
        // The layer stays open until Element.draw restores the canvas, so everything drawn
        // afterwards is blended.
        canvas.saveLayerAlpha(element.x - element.width / 2, element.y - element.height / 2, element.x + element.width / 2, element.y + element.height / 2, currentAlpha, Canvas.ALL_SAVE_FLAG);
    }

}
