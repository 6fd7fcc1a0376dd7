/*
 * Runs on the manager's executor to tell the manager's storage that sending a record failed. It
 * does nothing while storage is unset and logs any error.
 */
package com.tencent.odk.client.b;

import com.tencent.odk.client.utils.Logger;

class SendFailedJob implements Runnable {
    final ExceptionReportManager manager;
    final ExceptionRecord report;

    SendFailedJob(ExceptionReportManager manager, ExceptionRecord report) {
        this.manager = manager;
        this.report = report;
    }

    @Override
    public void run() {
        try {
            if (this.manager.storage != null) {
                this.manager.storage.markSendFailed(this.report);
            }
        } catch (Throwable e) {
            Logger.exception("onExceptionSendFailed", e);
        }
    }
}
