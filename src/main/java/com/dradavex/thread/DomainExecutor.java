/*
 * Lazily builds one shared ThreadPoolExecutor for all background work in the package. getExecutor
 * checks without locking and falls back to the synchronized init, which repeats the check so only
 * one pool is created.
 */
package com.dradavex.thread;

import com.dradavex.util.DomainLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 应用线程池，包含实际监测工作和框架内的工作
 */

public class DomainExecutor {
    private static final String TAG = "DomainExecutor";
    private static ExecutorService mThreadPool = null;

    public static ExecutorService getExecutor() {
        if (mThreadPool == null) {
            init();
        }
        return mThreadPool;
    }

    public static synchronized void init() {
        if (mThreadPool == null) {
            RejectedExecutionHandler handler = new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(java.lang.Runnable runnable, java.util.concurrent.ThreadPoolExecutor threadPoolExecutor) {
                    DomainLog.e(TAG, "rejectedExecution :: " + runnable);
                }
            };
            // Because the LinkedBlockingQueue is unbounded, extra tasks queue instead of adding
            // threads, so the pool stays at 2 threads; the limit of 8, the 1-second keep-alive and
            // the handler, which only logs and drops the task, matter only after shutdown.
            mThreadPool = new ThreadPoolExecutor(2, 8, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), handler);
        }
    }
}
