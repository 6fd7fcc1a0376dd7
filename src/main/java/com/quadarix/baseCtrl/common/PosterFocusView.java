/*
 * Draws a rounded focus frame along the view's edge, with an optional fill underneath. Stroke
 * width and corner radii pass through DimenUtil.scale, and each setter stores its value and
 * schedules a redraw.
 */
package com.quadarix.baseCtrl.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quadarix.helper.DimenUtil;

public class PosterFocusView extends View {

	private Paint paint;
	private int strokeColor;
	private int fillColor;
	private float strokeWidth;
	private RectF rect;
	private float cornerRx;
	private float cornerRy;
	
	public PosterFocusView(Context context) {
		super(context);
		initPaint();
	}
	
	public PosterFocusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	public PosterFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	private void initPaint(){
		paint = new Paint();
		paint.setAntiAlias(true);
		strokeWidth=DimenUtil.scale(2.0F);
		paint.setStrokeWidth(strokeWidth);
		
		strokeColor=0xff4ACAFF;
		// A fill colour of 0 means the fill pass in onDraw is skipped.
		fillColor=0x00000000;
		rect=new RectF();
		cornerRx=DimenUtil.scale(2.0F);
		cornerRy=DimenUtil.scale(2.0F);

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Android strokes straddle the path, so insetting by strokeWidth-1 keeps the frame inside
		// the view. With a scaled width of 2 the rect runs from 1 to width-1, and the outer stroke
		// half reaches pixel 0.
		rect.left=strokeWidth-1;
		rect.top=strokeWidth-1;
		rect.right=this.getWidth()-strokeWidth+1;
		rect.bottom=this.getHeight()-strokeWidth+1;
		
		if(fillColor!=0){
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fillColor);
			canvas.drawRoundRect(rect, cornerRx, cornerRy, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(strokeColor);
		canvas.drawRoundRect(rect, cornerRx, cornerRy, paint);
	}
	
	public void setFillColor(int color){
		fillColor=color;
		
		// postInvalidate may be called from any thread; the new value shows on the next draw.
		this.postInvalidate();
	}
	
	public void setStrokeColor(int color){
		strokeColor=color;
		
		this.postInvalidate();
	}
	
	/**
	 * width is in unscaled units, like the 2.0 default, and is scaled here before use.
	 */
	public void setStrokeWidth(float width){
		strokeWidth=DimenUtil.scale(width);
		paint.setStrokeWidth(strokeWidth);
		
		this.postInvalidate();
	}
}
