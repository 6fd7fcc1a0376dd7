/*
 * A circular loading spinner. It draws a ring stroked with a sweep gradient from transparent to
 * white, plus a small white dot on the ring. Each onDraw rotates the canvas by the current angle,
 * draws, invalidates itself, and advances the angle by 5°, so it keeps animating for as long as it
 * is drawn. The angle goes back to 270° whenever the view is made visible.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.telvino.lib.uisdk.util.ScaleUtil;

public class ProgressBar extends View {

	private static final float STROKE_WIDTH = 4;

	private static final float ROTATION_STEP = 5;

	private static final int DEFAULT_SIZE = ScaleUtil.scale(90);

	private Paint strokePaint;

	private Paint dotPaint;

	private float rotation = 270;

	private float centerX;

	private float centerY;

	private float radius;

	public ProgressBar(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	public ProgressBar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public ProgressBar(Context context) {
		super(context);
		initPaints();
	}

	private void initPaints() {
		strokePaint = new Paint();
		strokePaint.setStrokeWidth(STROKE_WIDTH);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(0xFFFFFFFF);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// When either side is wrap_content (AT_MOST), the view uses a square of the scaled default
		// size. Otherwise it keeps the size measured by the superclass.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST
				|| MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			setMeasuredDimension(DEFAULT_SIZE, DEFAULT_SIZE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		centerX = getWidth() / 2.f;
		centerY = getHeight() / 2.f;
		// Pulls the ring in from the smaller half-dimension by the stroke width, so the ring stays
		// inside the view.
		radius = Math.min(centerX, centerY) - STROKE_WIDTH;
		// The gradient runs clockwise from transparent at 0° to opaque white at 360°, so the ring
		// fades in behind its brightest point.
		strokePaint.setShader(new SweepGradient(centerX, centerY, 0, 0xFFFFFFFF));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Android rotates clockwise, so the starting 270° puts the 0° point, and the dot, at the
		// top.
		canvas.rotate(rotation, centerX, centerY);
		canvas.save();
		canvas.drawCircle(centerX, centerY, radius, strokePaint);
		// The dot sits at 0°, where the gradient jumps from white back to transparent, so it leads
		// the fading tail.
		canvas.drawCircle(centerX + radius, centerY, 2, dotPaint);
		canvas.restore();
		// Requests the next frame during the current draw, so the spinner keeps running without a
		// timer.
		invalidate();
		// At 5° per frame, one full turn takes 72 frames.
		rotation = (rotation + ROTATION_STEP) % 360;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Each time the view becomes visible, the spinner starts again from the top.
		if (visibility == VISIBLE)
			resetRotation();
	}

	public void resetRotation() {
		rotation = 270;
	}

}
