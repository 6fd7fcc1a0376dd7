/*
 * Draws a horizontal progress bar as two rounded rectangles: a track filling the view and, on top,
 * a fill whose right edge is the view width times progress. The fill can be inset from the track
 * by a small gap and the corners can be rounded, both set through setIsNeedSpaceAndRound, and
 * setColor rebuilds both paints from new colors.
 */
package com.app.basic.detail.module.detailInfo.baseInfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.basic.R;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.plugin.res.ResManager;

public class HorizontalProgressBar extends View{

	private Context context;

	private int progressColor = ResManager.getInstance().getColor(R.color.color_progress);
	private int trackColor = ResManager.getInstance().getColor(R.color.black_85);


	private static final float cornerRadius = ScaleUtil.scale(8);
	private static final int spaceWidth = ScaleUtil.scale(1);// 空隙宽度
	private static final int spaceHeight = ScaleUtil.scale(2);// 空隙

	private Paint trackPaint;
	private Paint progressPaint;

	private float progress;

	private boolean needSpace = true;
	private boolean needRound = true;
	private RectF progressRect;
	private RectF trackRect;

	public HorizontalProgressBar(Context context) {
		super(context);
		initPaints(context);
	}

	public HorizontalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints(context);
	}

	private void initPaints(Context context){
		this.context = context;

		trackPaint = new Paint();
		trackPaint.setColor(trackColor);
		trackPaint.setAntiAlias(true);

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setColor(progressColor);
	}

	public void setColor(int progressColor, int trackColor) {
		this.progressColor = progressColor;
		this.trackColor = trackColor;
		initPaints(getContext());
	}

	/**
	 * Stores the flags without calling invalidate, so the change shows on the next draw.
	 */
	public void setIsNeedSpaceAndRound(boolean isNeedSpace,boolean isNeedRound) {
		this.needSpace = isNeedSpace;
		this.needRound = isNeedRound;
	}

	public void setProgress(float progress) {
		// Values above 1 are capped at 1; values below 1, negatives included, are stored as given.
		if(progress > 1){
			progress = 1;
		}
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final float r = needRound ? cornerRadius : 0;
		int startX = 0;
		int startY = 0;
		if(needSpace){
			startX = spaceWidth;
			startY = spaceHeight;
		}

		// E.g. a 200 px bar at progress 0.5 ends the fill at 100; at exactly 1 it ends at 200
		// minus spaceWidth, leaving a right gap that matches the left inset.
		float endX = getWidth() * progress;
		if(endX == getWidth()){
			// 右边不留空隙
			endX = endX - startX;
		}


		// Both rectangles are created anew on each draw; the fill is inset top and bottom by
		// startY, while the track always covers the whole view.
		progressRect = new RectF(startX, startY, endX, getHeight() - startY);
		trackRect = new RectF(0,0,getWidth(),getHeight());

		canvas.drawRoundRect(trackRect,r,r,trackPaint);
		canvas.drawRoundRect(progressRect,r,r,progressPaint);
	}

}
