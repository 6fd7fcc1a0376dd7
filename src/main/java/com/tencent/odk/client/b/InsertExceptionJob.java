/*
 * Runs on the manager's executor to save one exception record through the manager's storage. It
 * skips the save while storage is unset and logs any Throwable so the executor thread survives.
 */
package com.tencent.odk.client.b;

import com.tencent.odk.client.utils.Logger;

class InsertExceptionJob implements Runnable {

    final ExceptionReportManager manager;
    final ExceptionRecord report;

    public InsertExceptionJob(ExceptionReportManager manager, final ExceptionRecord report) {
        this.manager = manager;
        this.report = report;
    }

    @Override
    public void run() {
        try {
            if (this.manager.storage != null) {
                this.manager.storage.saveException(this.report);
            }
        } catch (Throwable e) {
            Logger.exception("insertException", e);
        }
    }
}
