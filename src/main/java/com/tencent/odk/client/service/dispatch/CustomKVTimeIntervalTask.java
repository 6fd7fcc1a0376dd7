/*
 * Records a custom event that has properties and a duration supplied by the caller, but no labels.
 * It builds the event, sets the duration and checks canReportThisEvent. It then compares the JSON
 * byte size with ReportLimits before calling recordEvent. Oversize events are reported with code
 * 3001, and errors with code 8001.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.repository.ReportLimits;
import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.utils.Logger;

import java.util.Properties;

class CustomKVTimeIntervalTask implements Runnable {

	final StatController manager;

	final String eventName;

	final Properties properties;

	final int interval;

	CustomKVTimeIntervalTask(StatController manager, String eventName,
			Properties properties, int interval) {
		this.manager = manager;
		this.eventName = eventName;
		this.properties = properties;
		this.interval = interval;
	}

	@Override
	public void run() {
		if (manager.started.get()) {
			try {
				CustomEvent e = new CustomEvent(StatController.appContext,
						eventName, null, properties);
				// The duration is set before canReportThisEvent, so both the check and the JSON
				// see it.
				e.setDuration(interval);
				if (!manager.canReportThisEvent(eventName, e)) {
					return;
				}
				String event = e.toJsonString();
				byte[] eventBytes = event.getBytes();
				// The check uses a strict greater-than. With a limit of N bytes, an N+1 byte
				// payload is dropped and an N byte payload is recorded.
				if (eventBytes.length > ReportLimits
						.getEventMaxSize()) {
					Logger.warn("trackCustomKVTimeIntervalEvent "
							+ eventName + " too long can not report");
					ExceptionReportManager r = ExceptionReportManager
							.getInstance(StatController.appContext);
					r.reportExceptionSimple(
							null,
							3001,
							"trackCustomKVTimeIntervalEvent "
									+ eventName
									+ " too long, length = "
									+ eventBytes.length);
				} else {
					manager.recordEvent(event, e.getType());
				}
			} catch (Throwable e) {
				Logger.error("trackCustomKVTimeIntervalEvent", e);
				ExceptionReportManager r = ExceptionReportManager
						.getInstance(StatController.appContext);
				r.reportExceptionSimple(
						e,
						8001,
						"trackCustomKVTimeIntervalEvent " + eventName + " "
								+ e.toString());
			}

		}
	}
}
