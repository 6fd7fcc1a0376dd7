/*
 * Starts a fresh session through the session tracker, passing true and the current time, but only
 * once the controller has started. Failures are logged and reported under code 8001.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.utils.Logger;

class NewSessionTask implements Runnable {
	final StatController			controller;

	NewSessionTask(StatController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		if (this.controller.started.get()) {
			try {
				this.controller.sessionManager.newSession(
						true, System.currentTimeMillis());
			} catch (Throwable e) {
				Logger.exception(e.getMessage(),
						e);
				ExceptionReportManager.getInstance(
						controller.appContext)
						.reportExceptionSimple(e,
								8001,
								"startNewSession " + e.toString());
			}
		}
	}
}
