/*
 * Wraps a storage job's execute in a guard: it runs only while the store is enabled, and any
 * throwable is logged and reported under code 7003 with the job's tag and the current stored event
 * count.
 */
package com.tencent.odk.client.storage;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.utils.Logger;

/**
 * 基础 Job.
 */
abstract class BaseJob implements Runnable {

    final EventSqliteDao store;
    private String tag;

    public BaseJob(EventSqliteDao store, String tag) {
        this.store = store;
        this.tag = "";
        // The trailing space separates the tag from the exception text, for example
        // "DelayedLoadJob java.lang.IllegalStateException".
        this.tag = tag + " ";
    }

    /**
     * 异步执行.
     */
    public abstract void execute();

    @Override
    public void run() {
        try {
            // Jobs do nothing until DbInitJob has set initialized, and again after a failed init.
            if (!store.enabled) {
                return;
            }
            execute();
        } catch (Throwable t) {
            Logger.exception(tag, t);
            // The stored count is read when the failure happens, not when the job was created.
            ExceptionReportManager.getInstance(StatController.getAppContext())
                    .reportExceptionWithTime(t,
                            7003, tag + t.toString(),
                            store.storedEventCount.get());
        }
    }
}
