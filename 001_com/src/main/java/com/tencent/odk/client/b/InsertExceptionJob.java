package com.tencent.odk.client.b;

import com.tencent.odk.client.utils.Logger;

/**
 * Runs on the manager's executor. Before ManagerInitJob sets storage, the report is dropped, not
 * queued.
 */
class InsertExceptionJob implements Runnable {

    final ExceptionReportManager manager;
    final ExceptionReport report;

    public InsertExceptionJob(ExceptionReportManager manager, final ExceptionReport report) {
        this.manager = manager;
        this.report = report;
    }

    @Override
    public void run() {
        try {
            if (this.manager.storage != null) {
                this.manager.storage.insert(this.report);
            }
        } catch (Throwable e) {
            Logger.exception("insertException", e);
        }
    }
}
