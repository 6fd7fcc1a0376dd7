/*
 * Draws a NinePatchDrawable stretched to the given width and height and centred on x, y, handing
 * out the drawable's own paint so alpha changes apply to it.
 */
package com.lib.anim.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;

import com.lib.anim.Element;
import com.plugin.res.ResManager;

public class NinePatchElement extends Element {
    private NinePatchDrawable patch;

    public NinePatchElement(int startFrame, int duration, int x, int y, int drawableId, int width, int height) {
        // The id must resolve to a NinePatchDrawable or the cast throws ClassCastException.
        this(startFrame, duration, x, y, (NinePatchDrawable) ResManager.getInstance().getDrawable(drawableId), width, height);
    }

    public NinePatchElement(int startFrame, int duration, int x, int y, NinePatchDrawable patch, int width, int height) {
        super(startFrame, duration, x, y);
        this.patch = patch;
        // Bounds are computed once here, so later changes to x or y do not move the patch, and odd
        // sizes lose a pixel to integer halving.
        this.patch.setBounds(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public Paint preparePaint(Paint paint) {
        return patch.getPaint();
    }

    @Override
    protected void onDraw(Canvas canvas, Paint paint, int currentFrame) {
        patch.draw(canvas);
    }
}
