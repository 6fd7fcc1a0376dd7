/*
 * Records an app-monitor sample once the controller has started. It builds a MonitorEvent from the
 * monitor object and hands its JSON and type to recordEvent. Errors are logged and reported with
 * code 8001 along with the interface name.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.StatAppMonitor;
import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.service.event.MonitorEvent;
import com.tencent.odk.client.utils.Logger;

/**
 *  报告应用监控信息的处理器。
 */
class AppMonitorReportTask implements Runnable {

	final StatController manager;

	final StatAppMonitor monitor;

	AppMonitorReportTask(StatController manager, StatAppMonitor monitor) {
		this.manager = manager;
		this.monitor = monitor;
	}

	@Override
	public void run() {
		// The started check sits outside the try, so a stopped controller skips the work and
		// produces no error report.
		if (manager.started.get()) {
			try {
				MonitorEvent stat = new MonitorEvent(StatController.appContext,
						monitor);
				String jsonString = stat.toJson();
				manager.recordEvent(jsonString, stat.getType());
			} catch (Throwable e) {
				Logger.error("reportAppMonitorStat", e);
				ExceptionReportManager r = ExceptionReportManager
						.getInstance(StatController.appContext);
				r.reportExceptionSimple(
						e,
						8001,
						"reportAppMonitorStat "
								+ monitor.getInterfaceName() + e.toString());
			}
		}

	}
}
