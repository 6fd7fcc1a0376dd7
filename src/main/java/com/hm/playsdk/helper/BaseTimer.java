/*
 * Runs a one-shot or repeating callback through an Android Handler. A posted Runnable sends an
 * empty message, and handleMessage calls onTick and then, for repeating timers, schedules the next
 * tick. Every schedule call first runs cancel, which clears callback and repeat, so repeat has to
 * be set again after scheduling.
 */
package com.hm.playsdk.helper;

import android.os.Handler;
import android.os.Message;

import com.hm.playsdk.util.PlayUtil;

public class BaseTimer {
	
	private String logTag = "BaseTimer";
	
	public interface TimerCallback{
        public void onTick();
    }
	
	private TimerCallback callback = null;

	private boolean running = false;
	private boolean repeat = false;
	private long delayMs = 0;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the timer, so onTick
	 * runs on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (callback != null) {
					callback.onTick();
				}
				
				running = false;

				if (repeat && callback != null) {
					// scheduleMillis calls cancel, which clears repeat, so the next line sets it
					// back.
					scheduleMillis(delayMs, callback);
					repeat = true;//恢复状态
				}
				
				super.handleMessage(msg);
			} catch (Exception e) {
				PlayUtil.errorLog(logTag, "timerHandler exception", e);
			}
		}
	};
	
	private Runnable tickRunnable = new Runnable() {

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	};
	
	
	public void cancel() {
		repeat = false;
		running = false;
		try {
			handler.removeCallbacks(tickRunnable);
		} catch (Exception e) {
		}
		
		// If a tick message is already queued, the null callback makes handleMessage skip onTick.
		callback = null;
	}
	
	public void schedule(int delayMillis, TimerCallback callback) {
		cancel();
		this.delayMs = delayMillis;
		this.running = true;
		this.callback = callback;
		handler.postDelayed(tickRunnable, delayMs);
	}
	
	public void scheduleMillis(long delayMillis, TimerCallback callback) {
		cancel();
		this.running = true;
		this.callback = callback;
		handler.postDelayed(tickRunnable, delayMillis);
	}
	
	public void scheduleRepeating(int delayMillis, TimerCallback callback) {
		schedule(delayMillis, callback);
		repeat = true;
	}
	
	public void schedulePostImmediately(int delayMillis, TimerCallback callback) {
		schedule(delayMillis, callback);
		// The immediate tick reschedules through scheduleMillis, whose cancel removes the
		// still-pending delayed post. Ticks therefore come now and then every delayMillis.
		handler.post(tickRunnable);
		repeat = true;
	}
	
	public boolean isRunning() {
		return running;
	}	
}
