/*
 * Two flags sit beside the future: taskStarted records whether the worker got to run, and
 * resultPosted lets postResult deliver only once, so whichever path calls it first wins and later
 * calls just return their value. Which callback receives the result is decided on the main thread
 * at the moment of delivery.
 */
package com.tencent.ads.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Background task of the ad SDK: doInBackground runs on a worker thread and onPostExecute gets the
 * result on the main thread, once, whether the task ran or was cancelled (then with null).
 */
public abstract class AdTask {
    /**
     * A cached pool shared by every AdTask: idle threads are reused, and a new one is made when
     * none is free.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    final AtomicBoolean taskStarted = new AtomicBoolean();
    private final AtomicBoolean resultPosted = new AtomicBoolean();
    private final TaskCallable worker = new TaskCallable(this);
    private final TaskFuture future = new TaskFuture(this, worker);

    protected abstract Object doInBackground(Object... params);

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled(Object result) {
    }

    public final AdTask execute(Object... params) {
        return executeOnExecutor(EXECUTOR, params);
    }

    public final AdTask executeOnExecutor(Executor executor, Object... params) {
        // Params are stored before the future is handed over, so the worker sees them when it
        // runs.
        worker.params = params;
        executor.execute(future);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return future.isCancelled();
    }

    Object postResult(final Object result) {
        // compareAndSet lets only the first caller post; later calls skip the post and just return
        // result.
        if (resultPosted.compareAndSet(false, true)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the post runs, so a cancel that lands between posting and
                    // delivery still routes the result to onCancelled.
                    if (isCancelled()) {
                        onCancelled(result);
                    } else {
                        onPostExecute(result);
                    }
                }
            });
        }
        return result;
    }

    void postResultIfNotInvoked(Object result) {
        // Posts only while taskStarted is still false; once the worker has started, this does
        // nothing.
        if (!taskStarted.get()) {
            postResult(result);
        }
    }

    abstract static class WorkerCallable implements java.util.concurrent.Callable<Object> {
        /**
         * Set by executeOnExecutor before the task is queued.
         */
        Object[] params;
    }
}
