/*
 * Process-wide singleton that accepts internal error reports and stored-record operations from any
 * thread, wrapping each in a small job for a background executor. Construction resolves a context
 * and queues ManagerInitJob, which loads the exception database into storage and registers
 * storeCallback for network changes. The delete, insert and send-failed jobs read storage only
 * when they run and skip their work while it is still null. Calls made before initialisation
 * assigns it are therefore dropped rather than failing.
 */
package com.tencent.odk.client.b;

import android.content.Context;

import com.tencent.odk.client.service.dispatch.NetworkChangeListener;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.RunnerConfig;
import com.tencent.odk.client.utils.ScheduledPool;

import java.util.HashSet;
import java.util.Set;

/**
 * ExceptionReportManager 单例，在后台线程中上报、存储和发送SDK内部异常事件。
 */
public class ExceptionReportManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    private static volatile ExceptionReportManager instance = null;
    private RunnerConfig executor = new RunnerConfig(ScheduledPool.normalExecutor);
    Context context;
    // store access
    ExceptionDbHelper storage = null;
    protected Set<NetworkChangeListener> listeners = new HashSet<NetworkChangeListener>();
    final Set<String> sendingMd5s = new HashSet<String>();
    /**
     * Listener handed to the network monitor by ManagerInitJob; it is built with a reference to
     * this manager.
     */
    NetworkChangeListener storeCallback = new ExceptionNetworkListener(this);

    /**
     * A null context falls back to StatController's app context and throws if that is also
     * missing. A non-null context is narrowed to its application context, with the given context
     * kept only when that returns null.
     */
    private ExceptionReportManager(Context context) {
        if (context == null) {
            this.context = StatController.getAppContext();
            if (this.context == null) {
                throw new IllegalArgumentException("ExceptionReportManager init context can not be null");
            }
        } else {
            this.context = context.getApplicationContext();
            if (this.context == null) {
                this.context = context;
            }
        }
        // Storage is loaded on the executor rather than here, so construction returns without
        // touching the database; a failed submission is only logged.
        try {
            this.executor.execute(new ManagerInitJob(this));
        } catch (Throwable e) {
            Logger.exception("ExceptionReportManager init", e);
        }
    }

    /**
     * The context is used only by the call that creates the instance; later calls ignore it.
     */
    public static ExceptionReportManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ExceptionReportManager.class) {
                if (instance == null) {
                    instance = new ExceptionReportManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 上报mta内部错误.
     *
     * @param throwable        error exception
     * @param localErrorCode   mta 内部错误码
     * @param errorDescription 错误描述.
     * @param times            次数
     */

    public void reportException(Throwable throwable, int localErrorCode, String errorDescription, int times) {
        // The calling thread's name is captured here, on the caller's thread, because the job
        // itself runs on an executor thread.
        this.executor.execute(new ExceptionReportJob(this.context, throwable, localErrorCode,
                Thread.currentThread().getName(), errorDescription, times)
        );
    }

    public void reportExceptionWithTime(final Throwable throwable, final int localErrorCode,
                                        final String errorDescription,
                                        final long time) {
        this.executor.execute(
                new ReportExceptionWithTimeJob(this.context, throwable, localErrorCode,
                        Thread.currentThread().getName(),
                        errorDescription, time));
    }

    public void reportExceptionSimple(final Throwable throwable, final int localErrorCode,
                                      final String errorDescription) {
        // Same as reportException with times fixed at 3.
        this.executor.execute(new ExceptionReportJob(this.context, throwable, localErrorCode,
                Thread.currentThread().getName(), errorDescription, 3));
    }

    public void sendStoredExceptions() {
        try {
            // The job receives whatever storage holds when this method runs, which is null if
            // ManagerInitJob has not yet assigned it.
            this.executor.execute(new SendStoredExceptionsJob(this.storage));
        } catch (Throwable e) {
            Logger.exception("sendStoredException", e);
        }
    }

    public void deleteStoredException(final ExceptionRecord report) {
        this.executor.execute(new DeleteStoredExceptionJob(this, report));
    }

    public void insertException(final ExceptionRecord report) {
        this.executor.execute(new InsertExceptionJob(this, report));
    }

    public void onSendFailed(final ExceptionRecord report) {
        this.executor.execute(new SendFailedJob(this, report));
    }
}
