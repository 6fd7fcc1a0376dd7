/*
 * Saves a plain account string with AppRepository.saveAccount, then builds and records an
 * AccountEvent, but only while the controller has started. Failures are logged and reported with
 * code 8001. Unlike the account-object task, the error report does not include the saved value.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.repository.AppRepository;
import com.tencent.odk.client.service.event.AccountEvent;
import com.tencent.odk.client.utils.Logger;

/**
 *  设置 QQ 号的处理器。
 */
class QQReportTask implements Runnable{

	final StatController manager;

	final String qq;

	QQReportTask(StatController manager, String qq) {
		this.manager = manager;
		this.qq = qq;
	}

	@Override
	public void run() {
		if (manager.started.get()) {
			try {
				AppRepository.saveAccount(qq);
				AccountEvent stat = new AccountEvent(StatController.appContext);
				String jsonString = stat.toJson();
				manager.recordEvent(jsonString,stat.getType());
			} catch (Throwable e) {
				Logger.error("reportQQ", e);
				ExceptionReportManager r = ExceptionReportManager
						.getInstance(StatController.appContext);
				r.reportExceptionSimple(e,
						8001,
						"reportQQ " + e.toString());
			}

		}
	}
}
