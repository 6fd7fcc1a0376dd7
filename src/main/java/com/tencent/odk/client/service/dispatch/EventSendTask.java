/*
 * Sends one list of events to the server and keeps the database copy in line with the outcome. run
 * builds a compressed, encrypted JSON array of the events and writes it through FileWriter2, with
 * NormalSendCallback handling the result. The shared state field decides who persists the events.
 * A timeout from SendTimeoutTask, or a prior crash, moves state from 1 to 2 and inserts them. The
 * callback later moves state to 3 or 4 and then deletes, recovers or inserts. With no network the
 * events are only inserted.
 */
package com.tencent.odk.client.service.dispatch;

import android.content.Context;

import com.tencent.odk.client.storage.EventSqliteDao;
import com.tencent.odk.client.storage.StatEvent;
import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.utils.FileCallback;
import com.tencent.odk.client.utils.FileWriter2;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.RunnerConfig;
import com.tencent.odk.client.utils.ScheduledPool;
import com.tencent.odk.client.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *  事件发送任务。
 */
public class EventSendTask implements Runnable {

	private FileCallback callback = new NormalSendCallback(this);

	/**
	 * Read by NormalSendCallback and SendTimeoutTask, which may run on other threads.
	 */
	volatile List events = null;

	/**
	 * State only changes through compareAndSet, so for each transition, whichever of the timeout
	 * and the callback acts first wins.
	 */
	AtomicInteger state = new AtomicInteger(1); // 1 : normal, 2 :
												// inserted into db, 3 :
												// send success, 4: send
												// failed

	int eventCount = 1;

	EventSqliteDao store;

	private Context context;

	/**
	 * Set just before the write, so callbacks measure only the request time.
	 */
	long startTime = 0;

	public EventSendTask(Context context, List events, RunnerConfig config) {
		this.context = context;
		this.store = EventSqliteDao.getInstance(context);
		this.events = events;
		this.eventCount = events.size();
	}

	/**
	 * eventCount keeps its default of 1, matching the one-element list.
	 */
	public EventSendTask(Context ctx, StatEvent singleEvent, RunnerConfig config) {
		List singleList = new ArrayList(1);
		singleList.add(singleEvent);
		this.events = singleList;
		this.context = ctx;
		this.store = EventSqliteDao.getInstance(ctx);
	}

	@Override
	public void run() {
		try {
			NetworkInfo2 net = NetworkInfo2.getInstance(context);
			if (net.isConnected()) {
				StatController session = StatController.getInstance(context);
				// After a crash the events are inserted before sending, because the process may
				// end before a callback runs. No timeout is scheduled in that case.
				if (session.crashed) {

					Logger.debug("need save first");
					state.set(2);
					this.insertEvents(true);

				} else {
					// If state is still 1 after 3000 ms, SendTimeoutTask inserts the events.
					ScheduledPool.scheduledExecutor.schedule(new SendTimeoutTask(this),
							3000, TimeUnit.MILLISECONDS);
				}
				this.startTime = System.nanoTime();
				this.writeEventsToFile();
			} else {
				insertEvents(false);
				StatController.getInstance(context).clearCache();
			}
		} catch (Throwable e) {
			Logger.error("handleEvent", e);
			ExceptionReportManager r = ExceptionReportManager.getInstance(context);
			r.reportExceptionSimple(e, 8001, "handleEvent " + e.toString());
			// The cache is cleared on the error path as well.
			StatController.getInstance(context).clearCache();
		}

	}

	public void writeEventsToFile() {
		StringBuilder sb = new StringBuilder(1000);
		sb.append("[");
		for (StatEvent evt : (List<StatEvent>) events) {
			sb.append(SystemUtils.appendJsonField(evt.getContent(), 0)).append(',');
		}
		// Drops the comma after the last event, so "[a,b," becomes "[a,b" before the closing
		// bracket is added.
		sb.deleteCharAt(sb.length() - 1);

		sb.append("]");
		byte[] data = SystemUtils.compressEncryptPrimary(sb.toString());
		FileWriter2.write(SystemUtils.buildReportUrl(context, eventCount), data, callback);
	}

	final void insertEvents(boolean primary) {
		try {
			store.storeEvents(events, primary);
		} catch (Throwable e) {
			Logger.error("insert event", e);
			ExceptionReportManager r = ExceptionReportManager.getInstance(context);
			r.reportExceptionSimple(e, 8001, "insert event " + e.toString());
			// A failed insert returns state from 2 to 1. A later failure callback then takes the 1
			// to 4 path and tries to insert again.
			state.compareAndSet(2, 1);
		}
	}

}
