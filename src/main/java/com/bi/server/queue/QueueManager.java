/*
 * Drains a blocking deque of triggers, which CountTask and ScheduleManager fill, on one background
 * consumer thread. For each taken item, send runs QueueCountTask to merge stored rows into one
 * batch and, if one is produced, AppenderTask to deliver it. The running flag is shared between
 * enqueue and the loop: an exception ends the loop, and the next enqueue starts a new consumer.
 */
package com.bi.server.queue;

import android.util.Log;

import com.bi.server.BIManager;
import com.bi.server.task.AppenderTask;
import com.bi.server.task.queue.QueueCountTask;
import com.lib.net.NetResponse;

import java.util.concurrent.LinkedBlockingDeque;

public class QueueManager {
	static final String TAG = "BIQueueManager";
	private static QueueManager instance = null;
	/**
	 * Unbounded, so put never waits for capacity; items leave only through the consumer's take.
	 */
	LinkedBlockingDeque<QueueItem> queue = new LinkedBlockingDeque<QueueItem>();
	boolean running = true;
	Consumer consumer = new Consumer();

	private QueueManager() {
		startConsumer();
	}

	public static QueueManager getInstance() {
		if (instance == null) {
			synchronized (QueueManager.class) {
				if (instance == null) {
					instance = new QueueManager();
				}
			}
		}
		return instance;
	}

	public void enqueue(QueueItem item) {
		try {
			queue.put(item);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The item is already queued, so the restarted consumer picks it up.
		if (!running) {
			stop();
			// the consumer loop only runs while the flag is set
			running = true;
			startConsumer();
		}
	}

	private void startConsumer() {
		new Thread(consumer).start();
	}

	public void stop() {
		running = false;
	}

	private void send(QueueItem item) {
		// Nothing is sent unless the config reports test mode; a false result from QueueCountTask,
		// for example with no network or too few rows, skips the append.
		if (BIManager.getInstance().getConfigStore().isTestMode()) {
			QueueCountTask task = new QueueCountTask();
			task.inputs(item);
			boolean canNext = task.doTask();
			Object output = task.outputs();
			if (canNext) {
				Log.v(TAG, "do sending msg......");
				AppenderTask appenderTask = new AppenderTask();
				appenderTask.inputs(output);
				appenderTask.doTask();
				NetResponse res = appenderTask.outputs();
				if (res != null && res.getCode() != null) {
					Log.v(TAG, " do sent message type: " + item.type
							+ " : " + res.getCode().getValue());
				}
			}
		}
	}

	class Consumer implements Runnable {

		@Override
		public void run() {
			while (running) {
				try {
					QueueItem item = queue.take();
					if (item != null) {
						Log.v(TAG, "do sending........");
						send(item);
						Log.v(TAG, "has sent........");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including one thrown by send, clears the flag and ends this
					// loop.
					running = false;
					Log.e(TAG, "de queue..." + e.getMessage());
				}
			}
		}
	}

}
