/*
 * Records a user-supplied error message as a USER_MSG ErrorEvent that has no throwable and no
 * thread. When the controller has started, the JSON is recorded unless its byte length exceeds
 * ReportLimits.getEventMaxSize. In that case it is dropped, and a 3001 report carries the first
 * 100 characters of the message.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.repository.ReportLimits;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.utils.Logger;

/**
 *  报告错误的处理器。
 */
class ErrorReportTask implements Runnable {

	final StatController manager;

	final String message;

	ErrorReportTask(StatController manager, String message) {
		this.manager = manager;
		this.message = message;
	}

	@Override
	public void run() {
		if (manager.started.get()) {
			try {
				// Because the throwable and thread are null, only the message text describes the
				// error.
				ErrorEvent stat = new ErrorEvent(StatController.appContext, ErrorType.USER_MSG, message, null, null);

				String jsonString = stat.toJson();
				if (jsonString.getBytes().length > ReportLimits.getEventMaxSize()) {

					Logger.warn("reportError error is too long " + message);
					ExceptionReportManager r = ExceptionReportManager.getInstance(StatController.appContext);
					r.reportExceptionSimple(null, 3001, "reportError too long " +
							message.substring(0, 100));

				} else {
					manager.recordEvent(jsonString, stat.getType());
				}
			} catch (Throwable e) {
				Logger.error("reportError", e);
				ExceptionReportManager r = ExceptionReportManager.getInstance(StatController.appContext);
				// The 8001 report embeds the full message, not a truncated one.
				r.reportExceptionSimple(e, 8001, "reportError " + message + " " + e.toString());
			}

		}
	}
}
