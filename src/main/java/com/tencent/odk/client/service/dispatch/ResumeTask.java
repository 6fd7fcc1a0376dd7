/*
 * Forwards a page resume to the session tracker, dropped if the controller has not started. The
 * timestamp is taken when onResume is called, not when this queued task runs, so queue delay does
 * not shift it.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.utils.Logger;

class ResumeTask implements Runnable {
	final StatController controller;
	final String eventName;
	final long timestamp;

	ResumeTask(StatController controller, String eventName, long ts) {
		this.controller = controller;
		this.eventName = eventName;
		this.timestamp = ts;
	}

	@Override
	public void run() {
		if (controller.started.get()) {
			try {
				controller.sessionManager.onPageResume(
						this.eventName, this.timestamp);
			} catch (Exception e) {
				Logger.exception("onResume",
						e);
				ExceptionReportManager.getInstance(
						controller.appContext)
						.reportExceptionSimple(e,
								8001,
								"onResume " + e.toString());
			}
		}
	}
}
