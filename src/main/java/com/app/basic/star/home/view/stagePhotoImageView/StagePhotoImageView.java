/*
 * Draws an image and then paints a translucent black rectangle over it. Its strength comes from
 * setAlphaWeight. dispatchDraw runs the base drawing first and then drawOverlay, which scales the
 * color's alpha by that weight and paints nothing when the result is zero.
 */
package com.app.basic.star.home.view.stagePhotoImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.lib.view.widget.NetFocusImageView;

/**
 * 剧照ImageView
 */

public class StagePhotoImageView extends NetFocusImageView {
    /**
     * 覆mask层属性
     **/
    private Paint overlayPaint = new Paint();
    /**
     * Multiplier for the overlay alpha; it starts at 0, so no overlay is drawn until
     * setAlphaWeight gives a nonzero value.
     */
    private float alphaWeight;

    private Rect clipRect = new Rect();

    public StagePhotoImageView(Context context) {
        super(context);
    }

    public StagePhotoImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StagePhotoImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw so the overlay lands on top; the base color is black with
        // alpha 102 of 255.
        drawOverlay(Color.argb(102, 0, 0, 0), canvas);
    }

    public void setAlphaWeight(float alpha) {
        this.alphaWeight = alpha;
    }

    /**
     * 绘制覆盖mask层
     */
    private void drawOverlay(int color, Canvas canvas) {
        float alphaWeight = this.alphaWeight;
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Example: a weight of 0.5 gives |0.5 * 102| = 51, and a weight of -0.5 gives the same
        // value, since the sign is dropped.
        alpha = (int) Math.abs(alphaWeight * alpha);
        if (alpha != 0) {
            color = Color.argb(alpha, red, green, blue);
            overlayPaint.setColor(color);
            canvas.save();
            clipRect.left = 0;
            clipRect.right = getRight();
            clipRect.top = 0;
            clipRect.bottom = getBottom();
            canvas.clipRect(clipRect);
            canvas.drawRect(clipRect, overlayPaint);
            canvas.restore();
        }
    }

}
