/*
 * Commits the in-memory event cache held by StatController. With an empty cache it only signals
 * that the commit has finished. If there are events and the network is connected, it calls
 * sendPendingEvents. Otherwise it calls flushAllEvents and then signals completion.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.utils.Logger;

/**
 *  提交事件的处理器。
 */
class CommitAllEventsTask implements Runnable {

	final StatController manager;

	CommitAllEventsTask(StatController manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			if (manager.eventCache.count() == 0) {
				manager.notifyCommitFinished();
				return;
			} else {
				if (NetworkInfo2.getInstance(StatController.appContext).isConnected()) {
					manager.sendPendingEvents();
				} else {
					manager.flushAllEvents();
					manager.notifyCommitFinished();
				}
			}
		} catch (Exception e) {

			Logger.error("commitAllEventsInMem", e);
			ExceptionReportManager r = ExceptionReportManager
					.getInstance(StatController.appContext);
			r.reportExceptionSimple(e,
					8001,
					"commitAllEventsInMem error : " + e);
		}
	}

}
