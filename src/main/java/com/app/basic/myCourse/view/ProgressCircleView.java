/*
 * Draws a full ring as a track and, over it, a clockwise progress arc that starts at the top. The
 * view measures itself as a square of twice the radius. Callers must call setProgressSize before
 * setColor, because setColor builds both paints from the stroke width at that moment. setProgress
 * stores a fraction and triggers a redraw.
 */
package com.app.basic.myCourse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条
 */

public class ProgressCircleView extends View {

    private int radius;
    private int strokeWidth;
    private int trackColor;
    private int progressColor;

    private Paint trackPaint;
    private Paint progressPaint;

    /**
     * A fraction, where 1 is a full circle. Values are not clamped.
     */
    private float progress;

    public ProgressCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProgressCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressCircleView(Context context) {
        super(context);
    }

    public void setProgressSize(int radius, int strokeWidth) {
        this.radius = radius;
        this.strokeWidth = strokeWidth;
    }

    /**
     * Replaces both paints on every call, copying the current strokeWidth into them.
     */
    public void setColor(int trackColor, int progressColor) {
        this.trackColor = trackColor;
        this.progressColor = progressColor;
        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces both dimensions to the diameter while keeping the parent's measure modes. For
        // example, a radius of 19 asks for a 38 by 38 square.
        super.onMeasure(MeasureSpec.makeMeasureSpec(radius * 2, MeasureSpec.getMode(widthMeasureSpec)), MeasureSpec.makeMeasureSpec(radius * 2, MeasureSpec.getMode(heightMeasureSpec)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // The bounds are inset by half the stroke so the stroke stays inside the view. With
            // stroke 8 and radius 19, integer halving gives 4, so the oval spans 4 to 34 on both
            // axes.
            RectF rectF = new RectF(strokeWidth / 2, strokeWidth / 2, radius * 2 - strokeWidth / 2, radius * 2 - strokeWidth / 2);
            canvas.drawArc(rectF, 0, 360, false, trackPaint);
            // An angle of 270 is the top of the oval, and sweeps run clockwise. For example,
            // progress 0.25 sweeps 90 degrees, from the top to the right side.
            canvas.drawArc(rectF, 270, progress * 360, false, progressPaint);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
