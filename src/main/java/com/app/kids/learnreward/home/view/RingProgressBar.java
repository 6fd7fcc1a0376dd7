/*
 * Draws a circular progress ring: a full track circle, with an arc in the progress color on top of
 * it. The arc runs clockwise from the top, and its sweep is the progress fraction times 360
 * degrees. Callers set the size first, then the colors, which builds both paints with the current
 * stroke width. Setting the progress after that redraws the view.
 */
package com.app.kids.learnreward.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class RingProgressBar extends View {
    private int diameter;
    private int strokeWidth;
    private int trackColor;
    private int progressColor;
    private Paint trackPaint;
    private Paint progressPaint;
    /**
     * A fraction as passed in; 0.25 sweeps 90 degrees.
     */
    private float progress;

    public RingProgressBar(Context context) {
        super(context);
    }

    public RingProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RingProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgressSize(int diameter, int strokeWidth) {
        this.diameter = diameter;
        this.strokeWidth = strokeWidth;
    }

    /**
     * Reads strokeWidth when it creates the paints, so setProgressSize has to be called first; a
     * size change made later does not reach the paints.
     */
    public void setColor(int trackColor, int progressColor) {
        this.trackColor = trackColor;
        this.progressColor = progressColor;

        trackPaint = new Paint();
        trackPaint.setColor(this.trackColor);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setColor(this.progressColor);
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
        // Keeps the parent's mode but replaces the size with twice diameter on both axes; View's
        // default measuring then takes that size under EXACTLY or AT_MOST.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(diameter * 2, MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(diameter * 2, MeasureSpec.getMode(heightMeasureSpec)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Insetting by half the stroke keeps the stroke inside the view: with an 8 px stroke
            // in a 38 px view, the oval spans 4 to 34.
            RectF rectF = new RectF(strokeWidth / 2, strokeWidth / 2,
                    diameter * 2 - strokeWidth / 2, diameter * 2 - strokeWidth / 2);
            canvas.drawArc(rectF, 0, 360, false, trackPaint);
            // Angle 270 is the top of the oval in Android's clockwise angle convention.
            canvas.drawArc(rectF, 270, 360 * progress, false, progressPaint);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
