/*
 * Forwards a page pause to the session tracker, using the name and time captured on the calling
 * thread. It is dropped if the controller has not started, and exceptions are logged and reported
 * under 8001.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.utils.Logger;

class PauseTask implements Runnable {
	final StatController controller;
	final String eventName;
	final long timestamp;

	PauseTask(StatController controller, String eventName, long ts) {
		this.controller = controller;
		this.eventName = eventName;
		this.timestamp = ts;
	}

	@Override
	public void run() {
		if (controller.started.get()) {
			try {
				controller.sessionManager.onPagePause(
						this.eventName, this.timestamp);
			} catch (Exception e) {
				Logger.exception("onPause",
						e);
				ExceptionReportManager.getInstance(
						controller.appContext)
						.reportExceptionSimple(e,
								8001,
								"onPause " + e.toString());
			}
		}
	}
}
