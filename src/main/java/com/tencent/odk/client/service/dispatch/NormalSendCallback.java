/*
 * Result handler for EventSendTask. Both outcomes record timing and counts to SendMonitor and
 * clear the controller cache. They then use the task's state to settle the database copy of the
 * events. On failure, events already inserted (state 2) are recovered, and events never inserted
 * (state 1) are inserted now. On success, inserted events are deleted and other stored events are
 * sent next.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.storage.EventSqliteDao;
import com.tencent.odk.client.storage.StatEvent;
import com.tencent.odk.client.monitor.SendMonitor;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.SystemUtils;

import org.json.JSONObject;

/**
 *  基本的发送事件的处理器。 
 */
class NormalSendCallback extends SendCallback {

	final EventSendTask sender;

	public NormalSendCallback(EventSendTask eventSendTask) {
		super(StatController.getAppContext(), "normal send", eventSendTask.eventCount);
		this.sender = eventSendTask;
	}

	@Override
    public void onError(int errorCode, String msg, Throwable ex) {
        // Only forwards to SendCallback.onError.
        super.onError(errorCode, msg, ex);
    }
	
	@Override
	public void onFailure(int code) {

		int costInMs = (int) SystemUtils.nanosToMillis(System.nanoTime() - sender.startTime);

		SendMonitor.sendFailed(context, sender.eventCount, code, costInMs);

		StatController.getInstance(context).clearCache();

		// Either branch moves state to 4, so a SendTimeoutTask that runs later finds state is not
		// 1 and does nothing.
		if (sender.state.compareAndSet(2, 4)) {
			Logger.debug("send failed , event already insert but not completed , need recovery after");
			sender.store.recoverySendingEvents(sender.events);
		} else if (sender.state.compareAndSet(1, 4)) {
			// failed in time
			sender.insertEvents(false);
		}
	}

	@Override
	public void onSuccess(JSONObject data) {

		int costInMs = (int) SystemUtils.nanosToMillis(System.nanoTime() - sender.startTime);

		SendMonitor.sendSucceeded(context, sender.eventCount, costInMs);

		StatController.getInstance(context).clearCache();

		EventSqliteDao dao = EventSqliteDao.getInstance(context);
		// A successful request triggers sending of previously stored events before the state check
		// below.
		dao.sendStoredEvents();

		// Collects the event ids for the log messages only.
		StringBuilder sb = new StringBuilder(100);
		sb.append("( ");
		for (Object obj : sender.events) {
			StatEvent event = (StatEvent) obj;
			sb.append(event.getId()).append(" ");
		}
		sb.append(")");

		// State 1 means the events were never written to the database, so there is nothing to
		// delete.
		if (sender.state.compareAndSet(1, 3)) {
			Logger.debug("send  idx in " + sb.toString() + " events ok");
		} else if (sender.state.compareAndSet(2, 3)) {
			Logger.debug("send  " + sb.toString()
					+ " events ok, event alread insert , need  delete");
			sender.store.deleteSentEvents(sender.events);
		}

	}
}
