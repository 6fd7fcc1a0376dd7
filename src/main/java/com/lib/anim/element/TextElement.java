/*
 * Draws a string with its own anti-aliased paint at x, vertically centred on y once
 * computeBaseline has run.
 */
package com.lib.anim.element;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lib.anim.Element;

public class TextElement extends Element {

	private String text;
	/** 文字垂直居中时基线相对y坐标的偏移量 */
	private float baseline;
	private Paint paint;

	public TextElement(int startFrame, int duration, int x, int y, String text) {
		super(startFrame, duration, x, y);
		this.text = text;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
	}

	/**
	 * Must be rerun after the paint's text size or typeface changes; until it runs the offset is 0
	 * and y is the baseline. Example: top -30 and bottom 8 give an offset of 11.
	 */
	public void computeBaseline(){
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		baseline = ( -(fm.bottom + fm.top) / 2.0f);
	}

	@Override
	public Paint preparePaint(Paint paint) {
		return this.paint;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	protected void onDraw(Canvas canvas, Paint paint, int currentFrame) {
		canvas.drawText(text, x, y + baseline, paint);
	}
}
