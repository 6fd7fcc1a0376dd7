/*
 * Draws the voice-input indicator on a translucent surface kept above the window, from a
 * background thread started in surfaceCreated and stopped in surfaceDestroyed. The public setters
 * pick a stage by writing flag and status. The thread reads flag on each pass, about every 30 ms
 * plus drawing time, and hands the canvas to RecRegAnimation for the microphone graphics before it
 * writes that stage's tip text. Pausing goes through suspend and the lock object: the thread waits
 * on lock only after it sees suspend true, and setSuspend(false) notifies it.
 */
package com.iflytek.innerxiriview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.iflytek.xiri.utility.XiriUtil;

public class MyAnimation extends SurfaceView implements SurfaceHolder.Callback{
	
	SurfaceHolder mHolder;
	/**
	 * Monitor shared by the draw thread and setSuspend; the thread waits on it in two places, each
	 * guarded by suspend.
	 */
	String lock = "";
	/**
	 * Starts true, so after its first frame the thread parks until the first setSuspend(false).
	 */
	boolean suspend = true;
	
	public static final int VOICE_VIEW_STATUE_STARTPROMPT = 0x00;
	public static final int VOICE_VIEW_STATUE_ENDPROMPT   = 0x01;
	public static final int VOICE_VIEW_STATUE_RECORDING   = 0x02;
	public static final int VOICE_VIEW_STATUE_RECOGNIZING = 0x03;
	public static final int VOICE_VIEW_STATUE_ENDRECORD   = 0x04;
	
	private static final int NO_FLAG  = 0x00;
	private static final int MIN_MAX_REG = 0x01;
	
	Canvas canvas;
	
	/**
	 * flag is written as 0, 100, 200 or 300 by setStartPrompt, setEndPrompt, setRecognizing and
	 * setEndRecog, and the draw thread reads it on every pass.
	 */
	int mHeight,mWidth,flag=NO_FLAG;
	/**
	 * True while the surface exists; the draw loop runs only as long as
	 * it stays true.
	 */
	boolean mSurfaceExists=false;
	
	String mWaitingTip = "按住语音键说话";
	String mRecordingTip = "说完后松手";
	String mRecgTip = "正在识别";
	/**
	 * Half the measured width of each tip, so drawing at mWidth/2 minus this value centers the
	 * text horizontally.
	 */
	float mLengthWatip = 0,mLengthRecdTip = 0,mLengthRecgTip = 0;
	/**
	 * Distance of the tip baseline below the view center; the constructor converts these 50 dp to
	 * pixels.
	 */
	int mTipDisWhitMic = 50;
	
	/**
	 * Last volume given to setRecording; drawRecord converts it from dp and eases the inner ring
	 * toward it.
	 */
	int mVol = 0;
	
    private Thread mThread = null;
    /**
     * Stays -1 until a setter runs; getStatus only reports it, and drawing is driven by flag
     * instead.
     */
    private int status = -1;
    
    Paint mTextpaint;
	RecRegAnimation mRecordingAni;
	
	public MyAnimation( Context context) {
		this(context,null);
		mHolder = getHolder();
        mHolder.addCallback(this);
	}
    
    public MyAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
     
        mRecordingAni = new RecRegAnimation(context);
      
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Keeps the surface above the window and lets transparent pixels show through, which each
        // frame relies on by clearing to TRANSPARENT with Mode.SRC.
        setZOrderOnTop(true);
        
        mHolder.setFormat(PixelFormat.TRANSLUCENT);
        mTextpaint = new Paint();
        mTextpaint.setColor(Color.WHITE);
        mTextpaint.setTextSize(XiriUtil.sp2px(context, 18));
        mTextpaint.setAntiAlias(true);
        
        mTipDisWhitMic = XiriUtil.dp2px(context, mTipDisWhitMic);
        mLengthWatip = mTextpaint.measureText(mWaitingTip)/2;
        mLengthRecdTip = mTextpaint.measureText(mRecordingTip)/2;
        mLengthRecgTip = mTextpaint.measureText(mRecgTip)/2;
    }
    
    public int getStatus(){
    	return status;
    }
    
    /**
     * Switches the loop to the volume-ring stage (flag 100) and wakes the thread if it is parked.
     */
    public void setEndPrompt(){
    	flag = 100;
    	setSuspend(false);
    	status = VOICE_VIEW_STATUE_ENDPROMPT;
    }
    
    /**
     * Sets suspend after choosing the end stage, so the loop draws one end frame and then waits on
     * lock until suspend is cleared.
     */
    public void setEndRecog(){
    	flag = 300;
    	setSuspend(true);
    	status = VOICE_VIEW_STATUE_ENDRECORD;
    }
    
    /**
     * Does not wake a parked thread; the recognizing frames appear once the loop is running.
     */
    public void setRecognizing(){
    	flag = 200;
    	status = VOICE_VIEW_STATUE_RECOGNIZING;
    }
    /**
     * Only stores the volume; the flag-100 stage picks it up on its next pass.
     */
    public void setRecording(int vol){
    	this.mVol = vol;
    	status = VOICE_VIEW_STATUE_RECORDING;
    }
    /**
     * Also resets the volume and the recognizing frame index; draw_reg_start_time is left as it
     * is.
     */
    public void setStartPrompt(){
    	flag = 0;
    	mVol=0;
    	reg_index = 0;
    	status = VOICE_VIEW_STATUE_STARTPROMPT;
    }
    
    /**
     * Suspend is cleared before the notify, so a thread that checks it under lock after the notify
     * sees it false and does not wait.
     */
    public void setSuspend(boolean suspend){
		this.suspend = suspend;
    	if(!suspend){
            synchronized(lock){  
                lock.notify();  
            } 
    	}
    }

    /**
     * Timing for the recognizing stage: when the last frame was drawn, whether this pass draws,
     * and which of the 11 frames to show.
     */
    long draw_reg_start_time = 0;
    int draw_reg_flag = 0;
    int reg_index = 0;
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
    	// Size is read once here and used for the text positions; surfaceChanged does not update
    	// it.
    	mWidth=getRight();
    	mHeight=getHeight();
    	
     	mThread = new Thread(new AnimationRunnable(this));
        // Set before start so the loop condition already holds when the thread reaches it.
        mSurfaceExists = true;
        mThread.start();
	}
	
    class AnimationRunnable implements Runnable {
    	final MyAnimation animation;
        AnimationRunnable(MyAnimation animation){
        	this.animation = animation;
        }

		@Override
		public void run() {
			
        	try {
				// One idle frame is drawn first so the mic and waiting tip are visible while the
				// thread is parked below.
				canvas = mHolder.lockCanvas(); 
				canvas.drawColor(Color.TRANSPARENT,Mode.SRC);
				mRecordingAni.drawEnd(animation, canvas);
				canvas.drawText(mWaitingTip, mWidth/2-mLengthWatip, mHeight/2+mTipDisWhitMic, mTextpaint);
				mHolder.unlockCanvasAndPost(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
            // If suspend was already cleared the wait is skipped; otherwise the thread stays here
            // until setSuspend(false) notifies.
            synchronized(lock){  
                if(suspend){  
                    try {  
                        lock.wait();  
                    } catch (InterruptedException e) {  
                        e.printStackTrace();  
                    }  
                }  
            } 
			while(mSurfaceExists)	{
				try {
					
					// flag / 100 selects the stage: start, recording, recognizing, end
					switch(flag / 100){
						case 0:
							canvas = mHolder.lockCanvas(); 
							canvas.drawColor(Color.TRANSPARENT,Mode.SRC);
							mRecordingAni.drawStart(animation, canvas);
							canvas.drawText(mWaitingTip, mWidth/2-mLengthWatip, mHeight/2+mTipDisWhitMic, mTextpaint);
							mHolder.unlockCanvasAndPost(canvas);
							break;
						case 1:
							canvas = mHolder.lockCanvas(); 
							canvas.drawColor(Color.TRANSPARENT,Mode.SRC);
							mRecordingAni.drawRecord(animation, canvas, mVol);
							canvas.drawText(mRecordingTip, mWidth/2-mLengthRecdTip, mHeight/2+mTipDisWhitMic, mTextpaint);
							mHolder.unlockCanvasAndPost(canvas);
							break;
						case 2:
							// The first pass records the time and draws frame reg_index. Later
							// passes draw only when more than 50 ms have passed, and each such
							// pass advances reg_index; with 30 ms sleeps, a pass at about 30 ms
							// skips and the next at about 60 ms draws. At 11 the index wraps to 0
							// and draw_reg_flag keeps the previous pass's value; the time is not
							// refreshed, so the following pass moves on to 1.
							if(draw_reg_start_time==0){
								draw_reg_start_time = System.currentTimeMillis();
								draw_reg_flag = 1;
							}else{
								if(System.currentTimeMillis()-draw_reg_start_time>50){
									reg_index++;
									if(reg_index<11){
										draw_reg_flag = 1;
									}else{
										reg_index=0;
									}
								}else{
									draw_reg_flag = 0;
								}
							}
							
							switch(draw_reg_flag){
								case 1:
									canvas = mHolder.lockCanvas(); 
									canvas.drawColor(Color.TRANSPARENT,Mode.SRC);
									mRecordingAni.drawRecognizing(animation, canvas,reg_index);
									canvas.drawText(mRecgTip, mWidth/2-mLengthRecgTip, mHeight/2+mTipDisWhitMic, mTextpaint);
									mHolder.unlockCanvasAndPost(canvas);
									// Resetting the time here measures the 50 ms from this frame
									// and not from the first one.
									draw_reg_start_time = System.currentTimeMillis();
									break;
								default:
									break;
							}
							break;
						case 3:
							canvas = mHolder.lockCanvas(); 
							canvas.drawColor(Color.TRANSPARENT,Mode.SRC);
							mRecordingAni.drawEnd(animation, canvas);
							canvas.drawText(mWaitingTip, mWidth/2-mLengthWatip, mHeight/2+mTipDisWhitMic, mTextpaint);
							mHolder.unlockCanvasAndPost(canvas); 
							// After the end frame the thread stops redrawing while suspend is
							// true, until setEndPrompt or surfaceDestroyed clears it.
							synchronized(lock){  
					            if(suspend){  
					                lock.wait();
					            }  
					        } 
					        break;
					}
					// Frame pacing; any exception in a pass, including an interrupted wait, is
					// swallowed and the loop checks mSurfaceExists again.
					Thread.sleep(30);
				} catch (Exception e) { 
				} 
			}
			
		}
    	
    }


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Wakes a parked thread before ending the loop, so the join below does not wait on a
		// thread held in lock.wait.
		setSuspend(false);
		mSurfaceExists=false;
		try {
			// Blocks this callback until the draw loop exits, so the thread locks no canvas after
			// the callback returns.
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
