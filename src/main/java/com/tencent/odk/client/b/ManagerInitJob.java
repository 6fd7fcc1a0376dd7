/*
 * Runs once on the manager's executor to load the exception database into the manager's storage
 * field. If the network is up it flushes stored exceptions immediately, then subscribes the
 * manager's network listener for later changes.
 */
package com.tencent.odk.client.b;

import com.tencent.odk.client.service.dispatch.NetworkInfo2;
import com.tencent.odk.client.utils.Logger;

class ManagerInitJob implements Runnable {
    final ExceptionReportManager manager;

    ManagerInitJob(ExceptionReportManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            this.manager.storage = ExceptionDbHelper.getInstance(this.manager.context);
            NetworkInfo2 network = NetworkInfo2.getInstance(this.manager.context);
            //如果网络可用的话，则发送本地缓存的数据
            if (network.isConnected()) {
                SendStoredExceptionsJob job = new SendStoredExceptionsJob(this.manager.storage);
                // Run inline on this thread instead of resubmitted, so the flush happens right
                // after storage is assigned.
                job.run();
            }
            // Registered even when offline, so a later connection can still trigger sending.
            network.addListener(this.manager.storeCallback);
        } catch (Throwable e) {
            Logger.exception("ExceptionReportManager DelayedLoad", e);
        }
    }
}
