/*
 * Fills its bounds, less insetTop at the top, with one paint colour in a rounded path rebuilt on
 * every draw. The corner radii are worked out per draw against the current size, so one instance
 * fits any bounds.
 */
package com.lib.baseView.rowview.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Solid background with rounded corners. radii holds one radius for all corners or four (top
 * left, top right, bottom right, bottom left); null means square corners, and a radius larger
 * than half the shorter side (e.g. Integer.MAX_VALUE) is cut to it.
 */
public class GradientBackgroundDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] radii;
    private final Path path = new Path();
    /**
     * Pixels left empty at the top; subclasses set it, and it shrinks the shape before the radius
     * limit is worked out.
     */
    protected int insetTop;

    public GradientBackgroundDrawable(int color, int[] radii) {
        paint.setColor(color);
        this.radii = radii;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        rect.top += insetTop;
        // Example: bounds 200 by 60 with radii {Integer.MAX_VALUE} give max 30, so every corner
        // becomes 30 and the short ends are half circles.
        float max = Math.min(rect.width(), rect.height()) / 2f;
        float[] corners = new float[8];
        // Each corner's x and y radius share one value; with one to three radii the first is used
        // for all four, and with none the corners stay 0.
        for (int i = 0; i < 4 && radii != null && radii.length > 0; i++) {
            float r = Math.min(radii.length >= 4 ? radii[i] : radii[0], max);
            corners[i * 2] = corners[i * 2 + 1] = r;
        }
        // The path is a reused field, so it must be reset before each rebuild or old shapes would
        // be drawn again.
        path.reset();
        path.addRoundRect(rect, corners, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners and the top inset leave pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
