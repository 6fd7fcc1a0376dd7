/*
 * Draws a ShapeDrawable filling a box of the given size centred on x, y, with the fill colour set
 * through setColor and the drawable's paint exposed for effects.
 */
package com.lib.anim.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import com.lib.anim.Element;

public class ShapeElement extends Element {

    private ShapeDrawable shapeDrawable;

    public ShapeElement(int startFrame, int duration, int x, int y, Shape shape, int width, int height) {
        super(startFrame, duration, x, y);
        shapeDrawable = new ShapeDrawable(shape);
        // Bounds are fixed here; odd sizes lose a pixel to integer halving.
        shapeDrawable.setBounds(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * 设置画笔颜色
     */
    public void setColor(int colorId) {
        // The value goes straight to Paint.setColor, so it must be a packed ARGB colour, not a
        // resource id.
        this.shapeDrawable.getPaint().setColor(colorId);
    }

    @Override
    public Paint preparePaint(Paint paint) {
        return shapeDrawable.getPaint();
    }

    @Override
    protected void onDraw(Canvas canvas, Paint paint, int currentFrame) {
        shapeDrawable.draw(canvas);
    }
}
