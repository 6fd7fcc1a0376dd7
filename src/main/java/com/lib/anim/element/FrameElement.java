/*
 * Cycles through drawable ids on a wall-clock timer rather than the frame counter, switching image
 * when more than 192 ms have passed since the last switch. Each draw invalidates the given view,
 * which requests another draw. That keeps the cycle advancing for as long as the element is being
 * drawn.
 */
package com.lib.anim.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.lib.anim.Element;
import com.plugin.res.ResManager;

public class FrameElement extends Element {
    private BitmapDrawable drawable;
    private int frameIndex = 0;
    private int[] frameIds;
    private long lastFrameTime = 0;
    private View view;

    public FrameElement(int startFrame, int duration, int x, int y, int[] frameIds, int width, int height, View view) {
        super(startFrame, duration, x, y);
        this.frameIds = frameIds;
        // The first id is loaded up front, so frameIds must not be empty.
        drawable = (BitmapDrawable) ResManager.getInstance().getDrawable(this.frameIds[frameIndex]);
        drawable.setBounds(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
        this.width = width;
        this.height = height;
        this.view = view;
    }

    @Override
    public Paint preparePaint(Paint paint) {
        return drawable.getPaint();
    }

    @Override
    protected void onDraw(Canvas canvas, Paint paint, int currentFrame) {
        long curTime = System.currentTimeMillis();
        // lastFrameTime starts at 0, so the first draw advances at once and shows the second id
        // rather than the first.
        if (curTime - lastFrameTime > 192) {
            lastFrameTime = curTime;
            frameIndex++;
            // Wraps back to the first id after the last one.
            if (frameIndex >= frameIds.length) {
                frameIndex = 0;
            }
            drawable = (BitmapDrawable) ResManager.getInstance().getDrawable(this.frameIds[frameIndex]);
            // Each newly fetched drawable needs its bounds set again, using the size captured in
            // the constructor.
            drawable.setBounds(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
        }
        drawable.draw(canvas);
        view.invalidate();
    }
}
