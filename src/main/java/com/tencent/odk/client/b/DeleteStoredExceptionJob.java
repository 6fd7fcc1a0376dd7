/*
 * Runs on the manager's executor to remove one stored exception record through the manager's
 * storage. It does nothing while storage is still unset, and it logs any failure instead of
 * letting it escape.
 */
package com.tencent.odk.client.b;

import com.tencent.odk.client.utils.Logger;

class DeleteStoredExceptionJob implements Runnable {
    final ExceptionReportManager manager;
    final ExceptionRecord report;

    DeleteStoredExceptionJob(ExceptionReportManager manager, final ExceptionRecord report) {
        this.manager = manager;
        this.report = report;
    }

    @Override
    public void run() {
        try {
            if (this.manager.storage != null) {
                this.manager.storage.deleteException(this.report);
            }
        } catch (Exception e) {
            Logger.exception("deleteStoredException", e);
        }
    }
}
