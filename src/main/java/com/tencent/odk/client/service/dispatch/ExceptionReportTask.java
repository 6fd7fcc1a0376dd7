/*
 * Records a caller-supplied Throwable as a USER_EXCEPTION ErrorEvent, using its message and the
 * throwable itself but no thread. When the controller has started, the JSON goes to recordEvent
 * unless its byte length exceeds ReportLimits.getEventMaxSize. In that case it is dropped, and a
 * 3001 report gives the throwable's text and message. Other failures are reported with code 8001.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.repository.ReportLimits;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.utils.Logger;

/**
 *  报告异常的处理器。
 */
class ExceptionReportTask implements Runnable {

	final StatController manager;

	final Throwable throwable;

	ExceptionReportTask(StatController manager, Throwable throwable) {
		this.manager = manager;
		this.throwable = throwable;
	}

	@Override
	public void run() {
		if (manager.started.get()) {
			try {
				// getMessage() may return null, and it is passed through as is.
				ErrorEvent stat = new ErrorEvent(StatController.appContext,
						ErrorType.USER_EXCEPTION, throwable.getMessage(),
						throwable, null);
				String jsonString = stat.toJson();
				if (jsonString.getBytes().length > ReportLimits
						.getEventMaxSize()) {
					Logger.warn("reportException exception is too long "
							+ throwable.toString());
					ExceptionReportManager r = ExceptionReportManager
							.getInstance(StatController.appContext);
					r.reportExceptionSimple(
							null,
							3001,
							"reportException too long " + throwable.toString()
									+ " msg:" + throwable.getMessage());
				} else {
					manager.recordEvent(jsonString, stat.getType());
				}
			} catch (Throwable e) {
				Logger.error("reportException", e);
				ExceptionReportManager r = ExceptionReportManager
						.getInstance(StatController.appContext);
				// Unlike the oversize report, this report carries only the error raised while
				// building or recording the event.
				r.reportExceptionSimple(e,
						8001,
						"reportException " + e.toString());
			}

		}
	}
}
