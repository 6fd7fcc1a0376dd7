/*
 * Singleton timer that periodically queues SCHEDULE triggers on QueueManager. start replaces any
 * earlier timer, and the executing flag, true only while a tick is enqueueing, lets
 * StoreAndTrimTask skip its trim at that moment.
 */
package com.bi.server.task;

import com.bi.server.BIManager;
import com.bi.server.config.BiConfig;
import com.bi.server.queue.QueueItem;
import com.bi.server.queue.QueueManager;

import java.util.Timer;
import java.util.TimerTask;

public class ScheduleManager {
	static final String TAG = "ScheduleManager";
	private static ScheduleManager instance = null;
	/**
	 * Only reports start and stop; it does not gate the timer.
	 */
	private boolean running = false;
	private boolean executing = false;

	private Timer timer = null;
	private TimerTask task = null;

	private ScheduleManager() {
	}

	public static ScheduleManager getInstance() {
		if (instance == null) {
			synchronized (ScheduleManager.class) {
				if (instance == null) {
					instance = new ScheduleManager();
				}
			}
		}
		return instance;
	}

	public boolean isRunning() {
		return running;
	}

	public void start() {
		// Stopping first means repeated start calls never leave two timers running.
		stop();
		running = true;
		BiConfig config = BIManager.getInstance().getConfigStore();
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				executing = true;
				QueueItem item = new QueueItem();
				item.type = QueueItem.TriggerType.SCHEDULE;
				QueueManager.getInstance().enqueue(item);
				executing = false;
			}
		};
		// The first tick runs at once, then every getUploadInterval() milliseconds.
		timer.schedule(task, 0, config.getUploadInterval());
	}

	public boolean isExecuting() {
		return executing;
	}

	public void stop() {
		running = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
}
