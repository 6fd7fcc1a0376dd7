/*
 * Runs on a worker to record an account change. When the controller has started, it saves the
 * account through AppRepository, builds an AccountEvent from the app context and passes its JSON
 * and type to StatController.recordEvent. Any failure is logged and sent as a simple exception
 * report with code 8001 that includes the account text.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.StatAccount;
import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.repository.AppRepository;
import com.tencent.odk.client.service.event.AccountEvent;
import com.tencent.odk.client.utils.Logger;

/**
 *  设置账号的处理器。
 */
class AccountReportTask implements Runnable {

	final StatController manager;

	final StatAccount account;

	AccountReportTask(StatController manager, StatAccount account) {
		this.manager = manager;
		this.account = account;
	}

	@Override
	public void run() {
		try {
			// Before InitTask sets started to true, or after init has failed, the task drops the
			// account without saving it.
			if (manager.started.get()) {
				// save account info
				AppRepository.saveAccount(account.getAccount());

				AccountEvent stat = new AccountEvent(StatController.appContext);
				String jsonString = stat.toJson();
				manager.recordEvent(jsonString, stat.getType());

			}
		} catch (Throwable e) {
			Logger.error("reportAccount", e);
			ExceptionReportManager r = ExceptionReportManager.getInstance(StatController.appContext);
			r.reportExceptionSimple(
					e,
					8001,
					"reportAccount " + account.getAccount() + " "
							+ e.toString());
		}
	}
}
