/*
 * Forwards a page-end notification, with its name, timestamp and parameters, to the session
 * manager. It does not check started. Exceptions are logged as warnings and reported with code
 * 8001.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.utils.Logger;

import java.util.Map;

class ReportEventTask implements Runnable {

	final StatController manager;

	final String eventName;

	final long timestamp;

	final Map params;

	ReportEventTask(StatController manager, String eventName, long timestamp,
			Map params) {
		this.manager = manager;
		this.eventName = eventName;
		this.timestamp = timestamp;
		this.params = params;
	}

	@Override
	public void run() {
		try {
			// Uses the timestamp captured when the task was created, not the time the task runs.
			manager.sessionManager.onPageEnd(eventName, timestamp, params);
		} catch (Exception e) {
			Logger.warnException("canReportThisEvent", e);
			ExceptionReportManager r = ExceptionReportManager
					.getInstance(StatController.appContext);
			r.reportExceptionSimple(
					e,
					8001,
					"canReportThisEvent e error : " + e.toString());
		}
	}
}
