/*
 * One tick of the batch-send cycle, run by the controller's scheduler, that rereads network state
 * and report strategy on every run. Under BATCH it books the next tick and then drains one cache
 * batch to the sender. Under INSTANT, or ONLY_WIFI while on Wi-Fi, it sends pending batches up to
 * the connection limit.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.repository.ReportLimits;
import com.tencent.odk.client.utils.Logger;

class BatchSendCheckTask implements Runnable {
	final StatController controller;

	BatchSendCheckTask(StatController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		try {
			NetworkInfo2 ni = NetworkInfo2
					.getInstance(controller.appContext);
			if (ni.isConnected()) {
				OdkStatReportStrategy strategy = ReportLimits
						.getReportStrategy(controller.appContext);
				if (strategy == OdkStatReportStrategy.BATCH) {
					controller.scheduleBatchSendCycle();
					controller.sendEvents(controller.eventCache
							.removeBatch());
				} else if ((strategy == OdkStatReportStrategy.INSTANT)
						|| (strategy == OdkStatReportStrategy.ONLY_WIFI && NetworkInfo2
								.getInstance(controller.appContext)
								.isWifi())) {
					controller.sendPendingEvents();
				}
			} else {
				// When offline the cycle is not rebooked. Clearing the flag lets
				// scheduleBatchCheckIfNeeded start it again later, and buffering takes over
				// meanwhile.
				if (controller.batchSendScheduled.compareAndSet(
						true, false)) {
					Logger.debug("cancle batch send periodic");
				}
				controller.scheduleBufferCheckIfNeeded();
			}
		} catch (Throwable e) {
			Logger.exception(
					"batchSendCheckPeriodic", e);
			ExceptionReportManager.getInstance(controller.appContext)
					.reportExceptionSimple(e, 8001,
							"batchSendCheckPeriodic " + e.toString());
		}

	}
}
