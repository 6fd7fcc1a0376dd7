/*
 * Draws a playback seek bar with a time bubble above it and an overlay strip marking the span
 * between the played position and a pending seek target. Positions and maxDuration are in
 * milliseconds. currentProgress is the committed position, and nextProgress is the pending one, or
 * -1 when there is none. initViews builds the views once and setProgressData calls it, so it has
 * to run before adjustProgress, which reads timeText directly. SeekHelper drives stepping and
 * seeking through progressCallback, and a Handler message hides the view after a delay.
 */
package com.quadarix.baseView.play;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.helper.Logger;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.helper.TimeFormatUtil;
import com.quadarix.kids.R;

public class PlayProgressView extends AbsoluteLayout{
	SeekHelper seekHelper;
	ProgressListener listener;
	private boolean forward;
	private AbsoluteLayout container;
	private int barWidth = ScreenAdapter.scale(1134);
	private int fillHeight = ScreenAdapter.scale(7);
	private int timeWidth = ScreenAdapter.scale(132);
	private int timeHeight = ScreenAdapter.scale(58);
	private int fillGap = ScreenAdapter.scale(5);
	private int timeMarginLeft = ScreenAdapter.scale(7);
	private int barLeft = ScreenAdapter.scale(73);
	private int maxDuration = 3600 * 1000;
	private int currentProgress = 1000000;
	/**
	 * 预期播放位置,用于跳转,如果没有则为-1
	 */
	int nextProgress = -1;
	public long timeOffset;
	private TextView timeText;
	private AbsoluteLayout.LayoutParams timeParams;
	private AbsoluteLayout.LayoutParams fillParams;
	private ProgressBar progressBar;
	private ImageView progressFill;
	private boolean initialized = false;
	
	/**
	 * Message 1 hides the whole view and is posted by sendHideMessage.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setVisibility(View.GONE);				
				break;
			default:
				break;
			}
		}
	};
	
	final void seekTo(){
		Logger.debug("PlayProgressView","seekTo:");
		// Commits the pending position and clears it, then resets the overlay strip to zero width
		// and moves the bubble.
		currentProgress = nextProgress;
		nextProgress = -1;
		if(progressBar != null){
	    	progressBar.setProgress(currentProgress);
	    	fillParams.width = 0;
	    	progressFill.setLayoutParams(fillParams);
	    	if(timeOffset != 0) {
	    		timeText.setText(TimeFormatUtil.format(timeOffset + currentProgress));
	    	} else {
	    		timeText.setText(formatTime(currentProgress));
	    	}
	    	// The pixel offset is the position scaled to the bar width. With barWidth 1134 and
	    	// maxDuration 3600000, position 1800000 puts the bubble at 567 + timeMarginLeft.
	    	int thirdProgressWidth = (int)((float) barWidth / maxDuration * currentProgress);//当前播放进度的长度
	    	timeParams.x = timeMarginLeft + thirdProgressWidth;//当前播放进度点的位置
	    	timeText.setLayoutParams(timeParams);
		}
	}
	
	private void sendHideMessage(int timeOut) {
		// Any earlier pending hide is dropped, so only the latest timeout applies.
		handler.removeMessages(1);
		Message msg =new Message();
		msg.what=1;
		handler.sendMessageDelayed(msg, timeOut);
	}
	
	public PlayProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PlayProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayProgressView(Context context) {
		super(context);
	}
	
	public void initViews(){
		if(!initialized) {
			initialized = true;
			LayoutInflater inflater = LayoutInflater.from(getContext());
			container = (AbsoluteLayout) inflater.inflate(R.layout.play_progress, null);
			// The strip is as tall as the bubble, the gap and the bar together. This view's own
			// params are cast to RelativeLayout params, so its parent must be a RelativeLayout.
			RelativeLayout.LayoutParams lp_container = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, fillHeight + fillGap + timeHeight);
			container.setLayoutParams(lp_container);
			
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) this.getLayoutParams();
			rlp.height = fillHeight + fillGap + timeHeight;
			this.setLayoutParams(rlp);

			
			timeText = new TextView(getContext());
			timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.scale(28));
			timeText.setTextColor(this.getResources().getColor(R.color.detail_button_focus));
			timeText.setBackgroundResource(R.drawable.play_control_at_time);
			timeText.setGravity(Gravity.CENTER_HORIZONTAL);
			timeText.setPadding(0, ScreenAdapter.scale(4), 0, 0);
			timeText.setText("00:00:00");
			timeParams = new AbsoluteLayout.LayoutParams(timeWidth, timeHeight, timeMarginLeft, 0);
			container.addView(timeText, timeParams);
						
	        progressBar = (ProgressBar)container.findViewById(R.id.playprogress);
	    	progressBar.setMax(maxDuration);
	    	progressBar.setProgress(currentProgress);
	    	AbsoluteLayout.LayoutParams alpSeek = new AbsoluteLayout.LayoutParams(barWidth, fillHeight, barLeft, timeHeight + fillGap);
	    	progressBar.setLayoutParams(alpSeek);
	        
	        progressFill = new ImageView(getContext());
	        progressFill.setBackgroundResource(R.color.back_progress);
	        // The overlay starts with zero width on the bar's row and grows only during
	        // adjustProgress.
	        fillParams = new AbsoluteLayout.LayoutParams(0, fillHeight, 0, timeHeight + fillGap);
	        container.addView(progressFill, fillParams);
	        this.addView(container);
		}
	}
	
	public void adjustProgress(int unit) {
		// The first step of a seek starts from the committed position. Later steps build on the
		// pending one, clamped to 0..maxDuration.
		if(-1 == nextProgress)
			nextProgress = currentProgress;
		if (forward) {
			nextProgress += unit;
		} else {
			nextProgress -= unit;
		}
		if (nextProgress > maxDuration) {
			nextProgress = maxDuration;
		}
		if (nextProgress < 0) {
			nextProgress = 0;
		}
		if(timeOffset != 0){
			timeText.setText(TimeFormatUtil.format(timeOffset + nextProgress));
		} else {
			timeText.setText(formatTime(nextProgress));
		}
		int width = 0;
    	int left = 0;
    	
		// The overlay spans between the two pixel positions. With barWidth 1134, maxDuration
		// 3600000, current 1800000 (567 px) and next 1440000 (453 px), the overlay is 114 wide
		// from left 453, and the bubble sits at 453 + timeMarginLeft.
		int progressWidth = (int) (((float) barWidth / maxDuration ) * currentProgress);		
		if (nextProgress < currentProgress) {
			int thirdProgressWidth = (int) (((float) barWidth / maxDuration ) * nextProgress);
			width = progressWidth - thirdProgressWidth;
			left = progressWidth - width;
			timeParams.x = left+timeMarginLeft;
		} else {
			int thirdProgressWidth = (int) (((float) barWidth / maxDuration ) * nextProgress);
			width = thirdProgressWidth - progressWidth;
			timeParams.x = progressWidth+width+timeMarginLeft;
			left = progressWidth;
		}
		Logger.debug("PlayProgressView","thirdProgressWidth:"+width+" seekBarWidth:"+barWidth+" maxProgress:"+maxDuration+" nextProgress:"+nextProgress+" progressWidth:"+progressWidth+" curProgress:"+currentProgress);
		timeText.setLayoutParams(timeParams);
		// The overlay is placed in container coordinates, so the bar's left offset and one scaled
		// pixel are added.
		fillParams.x = left + barLeft + ScreenAdapter.scale(1);
		fillParams.width=width;
    	progressFill.setLayoutParams(fillParams);
	}
	
	public void setProgressData(int newPosition, int duration) {
		Logger.debug("PlayProgressView","setData:"+newPosition+"-"+duration);
		this.initViews();
		// Ensures the views exist, then sets the duration and the committed position without
		// touching nextProgress.
		maxDuration = duration;
		currentProgress = newPosition;
		progressBar.setMax(maxDuration);
		progressBar.setProgress(newPosition);
	}
	
	public void startSeeking(boolean forward) {
		this.forward = forward;
		
		// The helper is created once, with the maxDuration current at that moment, and is reused
		// by later seeks.
		if (seekHelper == null) {
			seekHelper = new SeekHelper(progressCallback, maxDuration);
		}
		seekHelper.start();
	}
	
	public void reset() {
		// After zeroing, a bar that exists is pushed through seekTo with position 0. With
		// maxDuration 0 the float scale is NaN, which casts to 0, so the bubble returns to
		// timeMarginLeft.
		currentProgress = 0;
		nextProgress = -1;
		maxDuration = 0;
		if(progressBar != null) {
			progressBar.setMax(0);
	    	progressBar.setProgress(0);
	    	progressBar.setSecondaryProgress(0);
	    	nextProgress = 0;
	    	seekTo();
		}
	}
	
	public void scheduleHide(int timeOut) {
		sendHideMessage(timeOut);
		if (seekHelper != null) {
			seekHelper.stop();
		}
	}
	
	public String formatTime(int numberSeconds){
    	StringBuffer sb = new StringBuffer();
    	// The value is in milliseconds, so 3725000 gives 01:02:05, and hours are not capped at 24.
    	int num=numberSeconds/1000;
    	int hour = num/3600;
    	int minute = (num/60)%60;
    	int second = num%60;
    	sb.append(String.format("%02d", hour)) ;
		sb.append(":");
		sb.append(String.format("%02d", minute)) ;
		sb.append(":");
		sb.append(String.format("%02d", second)) ;
		return sb.toString();
	}

	/**
	 * Bridges SeekHelper to this view: onSeek commits a position at once, and adjustProgress steps
	 * the pending one.
	 */
	ProgressCallback progressCallback = new ProgressCallback() {
		
		@Override
		public void onSeek(int nextPosition) {
			nextProgress = nextPosition;
			seekTo();
		}
		
		@Override
		public void adjustProgress(int unit) {
			PlayProgressView.this.adjustProgress(unit);
		}
	};

	public void hide() {
		// A zero delay still goes through the handler, so the view hides on a later message loop
		// pass while seeking stops now.
		scheduleHide(0);
	}

	public void setNextProgress(int nextProgress) {
		// Clamps to 0..maxDuration and commits immediately, so nextProgress is -1 again afterward.
		this.nextProgress = nextProgress;
		if (this.nextProgress > maxDuration) {
			this.nextProgress = maxDuration;
		}
		if (this.nextProgress < 0) {
			this.nextProgress = 0;
		}
		seekTo();
	}

	public int getBufferProgress() {
		return (progressBar != null) ? progressBar.getSecondaryProgress() : 0;
	}

	public int getMaxDuration() {
		return maxDuration;
	}

	public int getNextProgress() {
		return nextProgress;
	}

	public void setBufferProgress(int bufferProgress) {
		if(progressBar != null) {
			progressBar.setSecondaryProgress(bufferProgress);
		}
	}

	public void setListener(ProgressListener l) {
		listener = l;
	}
}
