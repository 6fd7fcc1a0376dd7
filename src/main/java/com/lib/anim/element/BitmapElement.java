/*
 * Draws a BitmapDrawable centred on the element's x, y. The drawable's bounds are fixed once in
 * the constructor, so later changes to x, y, width or height do not move the image; placement
 * changes come from canvas transforms. preparePaint returns the drawable's own paint, so alpha set
 * on it reaches the image.
 */
package com.lib.anim.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.lib.anim.Element;
import com.plugin.res.ResManager;

public class BitmapElement extends Element {
    private BitmapDrawable drawable;

    public BitmapElement(int startFrame, int duration, int x, int y, int drawableId) {
        // Whatever the id resolves to must be a BitmapDrawable or the cast throws
        // ClassCastException.
        this(startFrame, duration, x, y, (BitmapDrawable) ResManager.getInstance().getDrawable(drawableId));
    }

    public BitmapElement(int startFrame, int duration, int x, int y, int drawableId, int width, int height) {
        this(startFrame, duration, x, y, (BitmapDrawable) ResManager.getInstance().getDrawable(drawableId), width, height);
    }

    public BitmapElement(int startFrame, int duration, int x, int y, BitmapDrawable drawable) {
        // Without an explicit size, the bitmap's pixel width and height are used.
        this(startFrame, duration, x, y, drawable, drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight());
    }

    public BitmapElement(int startFrame, int duration, int x, int y, BitmapDrawable drawable, int width, int height) {
        super(startFrame, duration, x, y);
        this.drawable = drawable;
        // Integer halving loses a pixel on odd sizes: width 101 gives half 50, so the bounds span
        // 100.
        this.drawable.setBounds(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
        this.width = width;
        this.height = height;
    }

    @Override
    public Paint preparePaint(Paint paint) {
        return drawable.getPaint();
    }

    @Override
    protected void onDraw(Canvas canvas, Paint paint, int currentFrame) {
        drawable.draw(canvas);
    }
}
