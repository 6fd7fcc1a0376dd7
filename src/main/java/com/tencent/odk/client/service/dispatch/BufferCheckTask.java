/*
 * One tick of the offline buffer-check cycle, booked by the controller after ReportLimits' report
 * interval. When connected it hands events to the sender (INSTANT) or to the batch cycle (BATCH),
 * then ends this cycle by clearing its flag. Otherwise it reschedules itself and moves whatever
 * the cache holds into the SQLite store. The exception is ONLY_WIFI on Wi-Fi, which ends the cycle
 * and sends instead.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;
import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.storage.EventSqliteDao;
import com.tencent.odk.client.utils.Logger;

class BufferCheckTask implements Runnable {
	final StatController controller;

	BufferCheckTask(StatController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		try {
			OdkStatReportStrategy strategy = StatConfig
					.getReportStrategy(controller.appContext);
			NetworkInfo2 ni = NetworkInfo2
					.getInstance(controller.appContext);
			if (ni.isConnected()) {
				if (strategy == OdkStatReportStrategy.INSTANT) {
					controller.sendPendingEvents();
				} else if (strategy == OdkStatReportStrategy.BATCH) {
					controller.scheduleBatchCheckIfNeeded();
				}
				if (controller.bufferCheckScheduled.compareAndSet(
						true, false)) {
					Logger.debug("cancel check buffer  periodic");
				}
			} else {
				if (ni.isWifi()) {
					if (strategy == OdkStatReportStrategy.ONLY_WIFI) {
						if (controller.bufferCheckScheduled.compareAndSet(
								true, false)) {
							Logger.debug("cancel check buffer  periodic");
						}
						controller.sendPendingEvents();
						return;
					}
				}

				// The next tick is booked before the store step, so a throw while storing is
				// caught and the cycle still continues.
				controller.scheduleBufferCheckCycle();
				if (controller.eventCache.count() != 0) {
					EventSqliteDao dao = EventSqliteDao
							.getInstance(controller.appContext);
					dao.storeEvents(
							controller.eventCache.removeBatch(), false);
				}
			}
		} catch (Throwable e) {
			Logger.exception(
					"bathCheckBufferCycle", e);
			ExceptionReportManager.getInstance(controller.appContext)
					.reportExceptionSimple(e, 8001,
							"bathCheckBufferCycle " + e.toString());
		}

	}
}
