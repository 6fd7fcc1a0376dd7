/*
 * Draws a bitmap clipped to a rounded rectangle by filling that shape with a paint backed by a
 * BitmapShader. The shape is laid out at the origin, and the canvas is shifted so the shape ends
 * up centred on x, y.
 */
package com.lib.anim.element;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.lib.anim.Element;

public class RoundedBitmapElement extends Element {
    private Paint paint;
    private RectF bounds;
    private float radius;

    public RoundedBitmapElement(int startFrame, int duration, int x, int y, Resources resources, Bitmap bitmap, float radius) {
        // Defaults to the bitmap's own pixel size.
        this(startFrame, duration, x, y, resources, bitmap, radius, bitmap.getWidth(), bitmap.getHeight());
    }


    public RoundedBitmapElement(int startFrame, int duration, int x, int y, Resources resources, Bitmap bitmap, float radius, int width, int height) {
        super(startFrame, duration, x, y);

        // The bitmap is not scaled to width and height: a smaller box crops it from the top-left,
        // and with CLAMP a larger box repeats the edge pixels.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint = new Paint();
        paint.setShader(shader);
        bounds = new RectF(0, 0, width, height);
        this.radius = radius;
        this.width = width;
        this.height = height;
    }

    @Override
    public Paint preparePaint(Paint paint) {
        return this.paint;
    }

    @Override
    protected void onDraw(Canvas canvas, Paint paint, int currentFrame) {
        // The shift is undone by the opposite translate rather than save/restore; with x 300 and
        // width 100 the rectangle spans 250 to 350.
        canvas.translate(x - width / 2, y - height / 2);
        // Draws with the paint argument, so the image appears only when that paint carries the
        // bitmap shader, as the one returned by preparePaint does.
        canvas.drawRoundRect(bounds, radius, radius, paint);
        canvas.translate(-x + width / 2, -y + height / 2);
    }
}
