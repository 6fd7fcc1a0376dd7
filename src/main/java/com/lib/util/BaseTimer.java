/*
 * Runs a callback on the main thread after a delay, either once or over and over at a fixed
 * interval. A start posts tickRunnable to a main-looper Handler. When tickRunnable runs, it sends
 * an empty message to the same handler, and handleMessage calls the callback and, in repeating
 * mode, starts the next round. The callback, running, repeating and delayMillis fields are shared
 * between these steps, and every start calls stop first so that it replaces any tick still
 * pending.
 */
package com.lib.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lib.service.Logger;

public class BaseTimer{
	private String tag = "BaseTimer";
	private TimerCallback callback = null;
	private boolean running = false;
	private boolean repeating = false;
	private long delayMillis = 0;
	public BaseTimer() {

	}

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (callback != null)
					callback.callback();

				running = false;
				if (repeating && callback != null) {
					// The repeat interval is delayMillis, and only start(int) stores it.
					start(delayMillis, callback);
					// start calls stop, which clears repeating, so the flag has to be set again
					// here to keep the loop going.
					repeating = true;
				}
				super.handleMessage(msg);
			} catch (Exception ex) {
				Logger.getLogger().log(tag, "timerHandler exception: " + ex.toString());
			}
		}
	};

	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	};

	public void stop() {
		repeating = false;
		running = false;
		try {
			handler.removeCallbacks(tickRunnable);
		} catch (Exception ex) {

		}
		callback = null;
	}

	/**
	 * millis以毫秒为单位
	 * @param millis 毫秒
	 * @param t 回调
	 */
	public void start(int millis, TimerCallback t) {
		stop();
		delayMillis = millis;
		running = true;
		this.callback = t;
		handler.postDelayed(tickRunnable, delayMillis);
	}

	public void start(long millis, TimerCallback t) {
		stop();
		running = true;
		this.callback = t;
		handler.postDelayed(tickRunnable, millis);
	}

	public void startRepeating(int millis, TimerCallback t) {
		this.start(millis, t);
		repeating = true;
	}

	/** start under the name the delay helpers use. */
	public void schedule(long millis, TimerCallback t) {
		start(millis, t);
	}

	public void cancel() {
		stop();
	}

	public interface TimerCallback{
		 void callback();
	}

	public boolean isRunning() {
		return running;
	}

}
