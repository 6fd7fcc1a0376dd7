/*
 * Paints the microphone indicator onto a canvas the caller supplies, centering every element on
 * the given view. The idle and end frames are just the mic bitmap. The recognizing frame adds one
 * of eleven overlay bitmaps loaded once in the constructor. The recording frame draws three filled
 * circles whose radii follow the volume, plus an expanding white outline. drawRecord keeps its
 * easing state in fields between calls, so ring sizes and the outline step depend on how often it
 * is called.
 */
package com.iflytek.innerxiriview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.SurfaceView;

import com.iflytek.xiri.utility.XiriUtil;

public class RecRegAnimation {
	Paint mPaint = new Paint();
	Bitmap micBmp = null;
	
	private static final String microColor = "#1f6bc4";
	private static final String innerColor = "#133B6A";
	private static final String outerColor = "#072746";
	
	/**
	 * Easing state: the radius the inner ring started from, its target, and when the current move
	 * began.
	 */
	float mStartVol = 0;
	float mOverVol = 0;
	long mStartMills = 0;
	long mCurrentMills = 0;
	long mBegintime;
	float ANIMATION_TIME = 13.5f;//ms
	/**
	 * Peak-hold level for the outer ring, in the same units as the eased radius and capped at 60.
	 */
	float length = 60;
	
	/**
	 * Time the peak last rose; it starts falling only 300 ms after that.
	 */
	private long time_tmp = 0;
	/**
	 * Radius of the white outline; it steps by 3 on each drawRecord call and wraps after 70.
	 */
	private float mBigRadius = 0;
	
	Context mContext;
	/**
	 * Converted from 29 dp to pixels in the constructor; it is the innermost circle's radius and
	 * the base added to each ring.
	 */
	private int INNER_RADIUS = 29;
	public static final int MIC_RADIUM = 30;
	public static final int MIC_PADDING = 5;
	
	/**
	 * Overlays for drawRecognizing, indexed 0 to 10.
	 */
	private Bitmap bitmapReg[] = new Bitmap[11];
	
	public RecRegAnimation(Context context) {
		mContext = context;
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		INNER_RADIUS = XiriUtil.dp2px(mContext, INNER_RADIUS);
		micBmp = XiriUtil.getImageFromAssetsFile(mContext, "no6_mic.png");
		bitmapReg[0] = XiriUtil.getImageFromAssetsFile(mContext, "no5_reg_0.png");
		bitmapReg[1] = XiriUtil.getImageFromAssetsFile(mContext, "no5_reg_1.png");
		bitmapReg[2] = XiriUtil.getImageFromAssetsFile(mContext, "no5_reg_2.png");
		bitmapReg[3] = XiriUtil.getImageFromAssetsFile(mContext, "no5_reg_3.png");
		bitmapReg[4] = XiriUtil.getImageFromAssetsFile(mContext, "no5_reg_4.png");
		bitmapReg[5] = XiriUtil.getImageFromAssetsFile(mContext, "no5_reg_5.png");
		bitmapReg[6] = XiriUtil.getImageFromAssetsFile(mContext, "no5_reg_6.png");
		bitmapReg[7] = XiriUtil.getImageFromAssetsFile(mContext, "no5_reg_7.png");
		bitmapReg[8] = XiriUtil.getImageFromAssetsFile(mContext, "no5_reg_8.png");
		bitmapReg[9] = XiriUtil.getImageFromAssetsFile(mContext, "no5_reg_9.png");
		bitmapReg[10] = XiriUtil.getImageFromAssetsFile(mContext, "no5_reg_10.png");
	}
	/**
	 * The paint is reset after each draw, which also clears the anti-alias flag set in the
	 * constructor, so every draw method sets it again first.
	 */
	void drawEnd(SurfaceView view,Canvas canvas){
		mPaint.setAntiAlias(true);
		canvas.drawBitmap(micBmp,(view.getWidth()-micBmp.getWidth())/2, (view.getHeight()-micBmp.getHeight())/2, mPaint);
		mPaint.reset();
	}
	
	/**
	 * index must be 0 to 10; the overlay is drawn after the mic so it lands on top.
	 */
	void drawRecognizing(SurfaceView view,Canvas canvas,int index){ 
		mPaint.setAntiAlias(true);
		canvas.drawBitmap(micBmp,(view.getWidth()-micBmp.getWidth())/2, (view.getHeight()-micBmp.getHeight())/2, mPaint);
		canvas.drawBitmap(bitmapReg[index],(view.getWidth()-bitmapReg[index].getWidth())/2, (view.getHeight()-bitmapReg[index].getHeight())/2, mPaint);
		
		mPaint.reset();
	}
	
	void drawStart(SurfaceView view,Canvas canvas){
		mPaint.setAntiAlias(true);
		canvas.drawBitmap(micBmp,(view.getWidth()-micBmp.getWidth())/2, (view.getHeight()-micBmp.getHeight())/2, mPaint);
		mPaint.reset();
	}
	
	void drawRecord(SurfaceView view,Canvas canvas,int vol){
		// Target radius in pixels, with the volume read as dp.
		vol = XiriUtil.dp2px(mContext, vol);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.FILL);
		float currentMills = (System.currentTimeMillis()-mStartMills);
		float intval = mOverVol - mStartVol;
		float m =0;
		// The eased radius starts at mStartVol and moves per ANIMATION_TIME ms at a rate chosen by
		// how far the target lies above it: 1.1, 1.7 or 2.1 below 10, 15 or 20 dp, and 2.7 beyond
		// that. If the target is not above, it falls at 0.6. Example at 1 px per dp: start 0,
		// target 12, after 27 ms m = 1.7 * 27 / 13.5 = 3.4.
		if(intval>0f&&intval<XiriUtil.dp2px(mContext, 10)){
			m = (float) (mStartVol+(1.1*(currentMills)/ANIMATION_TIME)); 
		}else if(intval>=XiriUtil.dp2px(mContext, 10)&&intval<XiriUtil.dp2px(mContext, 15)){
			m = (float) (mStartVol+(1.7*(currentMills)/ANIMATION_TIME)); 
		}else if(intval>=XiriUtil.dp2px(mContext, 15)&&intval<XiriUtil.dp2px(mContext, 20)){
			m = (float) (mStartVol+(2.1*(currentMills)/ANIMATION_TIME)); 
		}else if(intval>=XiriUtil.dp2px(mContext, 20)){
			m = (float) (mStartVol+(2.7*(currentMills)/ANIMATION_TIME)); 
		}else{
			m = (float) (mStartVol-(0.6*(currentMills)/ANIMATION_TIME)); 
		}
		
		// Clamps to zero, then to the target so the ring never overshoots it; when the target
		// equals the start, the fall is undone and m stays at the start.
		if(m<0){
			m=0;
		}
		if(mOverVol > mStartVol){
			if(m>mOverVol){
				m = mOverVol;
			}
		}else{
			if(m<mOverVol){
				m = mOverVol;
			}
		}
		
		// A new target restarts the move from the current m, so a volume change mid-move continues
		// from where the ring is instead of jumping.
		if(vol!=mOverVol)
		{
			mOverVol = vol;
			mStartVol = m;
			mStartMills = System.currentTimeMillis();
		}
		// Peak hold: after 300 ms without a rise the peak drops by 1 per call, and whenever m
		// passes it, it jumps to m + 3 and the timer restarts.
		if((System.currentTimeMillis() - time_tmp)>300){
			length -= 1;
		}
		if(length<m){
			time_tmp = (System.currentTimeMillis() );
			length = (int)(m + 3);
		}
		if(length>60){
			length = 60;
		}
		// Both radii are scaled by 6.5/3 and capped at 47 dp; for example, m = 10 becomes
		// (int)21.67 = 21.
		m = (int)(m*6.5/3);
		if(m> XiriUtil.dp2px(mContext, 47)){
			m = XiriUtil.dp2px(mContext, 47);
		}
		float outerLength = (int)(length*6.5/3);
		if(outerLength> XiriUtil.dp2px(mContext, 47)){
			outerLength = XiriUtil.dp2px(mContext, 47);
		}
		mPaint.setColor(Color.parseColor(outerColor));
		// Largest circle first, so each smaller one covers the middle of the one before.
		canvas.drawCircle(view.getWidth()/2, view.getHeight()/2, outerLength+INNER_RADIUS, mPaint);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.parseColor(innerColor));
		canvas.drawCircle(view.getWidth()/2, view.getHeight()/2, m+INNER_RADIUS, mPaint);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.parseColor(microColor));
		canvas.drawCircle(view.getWidth()/2, view.getHeight()/2, INNER_RADIUS, mPaint);
		mPaint.setStyle(Style.FILL);
		canvas.drawBitmap(micBmp,(view.getWidth()-micBmp.getWidth())/2, (view.getHeight()-micBmp.getHeight())/2, mPaint);
		mPaint.setStrokeWidth(1);// 设置空心边框宽度 
		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(Color.WHITE);
		// The outline steps through 0, 3, ... 69 and then wraps to 0, so every value it reaches is
		// drawn.
		if(mBigRadius<=70){
			canvas.drawCircle(view.getWidth()/2, view.getHeight()/2, mBigRadius, mPaint);
		}
		mBigRadius +=3;
		if(mBigRadius>70){
			mBigRadius = 0;
		}
		
		mPaint.reset();
	}
	
}
