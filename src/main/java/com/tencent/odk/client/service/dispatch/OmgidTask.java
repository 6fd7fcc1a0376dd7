/*
 * Copies locally stored identifiers into StatController. A non-empty primary key becomes deviceId.
 * The secondary key replaces appKey only when the primary key is also present. The finally block
 * clears the userFetching flag even when reading fails.
 */
package com.tencent.odk.client.service.dispatch;

import android.text.TextUtils;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.repository.AppRepository;
import com.tencent.odk.client.utils.Logger;

/**
 *  OMGIDSDK 相关初始化结果的处理器。
 */
class OmgidTask implements Runnable {

	final StatController manager;

	OmgidTask(StatController manager) {
		this.manager = manager;
	}

	@Override
	public void run() {

		try {
			String omgid = AppRepository.getPrimaryKey(StatController.appContext);
			String omgbizid = AppRepository.getSecondaryKey(StatController.appContext);
			if (!TextUtils.isEmpty(omgid)) {
				manager.deviceId = omgid;
				if (!TextUtils.isEmpty(omgbizid)) {
					manager.appKey = omgbizid;
				}
			}
		} catch (Throwable e) {
			ExceptionReportManager r = ExceptionReportManager.getInstance(StatController.appContext);
			r.reportExceptionSimple(e, 8001, "get local omgid " + e.toString());
			Logger.error("get omgid", e);
		} finally {
			manager.userFetching.compareAndSet(true, false);
		}
	}
}
