/*
 * Owns three static executors: a fixed-size pool for sending data, a single-thread pool for
 * low-priority work, and a one-thread scheduler for delayed checks. The submit helpers ignore null
 * tasks and log, rather than throw, when a pool rejects work. All pools are built during class
 * initialization, so the send pool size is read from StatConfig only once.
 */
package com.tencent.odk.client.utils;

import com.tencent.odk.StatConfig;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 定时线程池.
 *
 */
public class ScheduledPool {

    /**
     * 发送数据的线程池
     */
    private static final ThreadPoolExecutor sendExecutor = newThreadPool(StatConfig.getSendThreadPoolSize(), StatConfig.getSendThreadPoolSize(), Integer.MAX_VALUE, "odk_send_data_task", true);

    /**
     * 执行不重要任务的线程池
     */
    public static final ThreadPoolExecutor normalExecutor = newThreadPool(1, 1, Integer.MAX_VALUE, "odk_normal_task", false);

    /**
     * 延迟部分 check 操作的线程。
     */
    public static final ScheduledThreadPoolExecutor scheduledExecutor = new ScheduledThreadPoolExecutor(1, new CheckHandlerThreadFactory());

    /**
     * 执行发送数据的任务
     *
     * @param runnable 任务
     */
    public static void executeDataTask(Runnable runnable) {
        if (runnable != null) {
            try {
                sendExecutor.execute(runnable);
            } catch (RejectedExecutionException e) {
                Logger.warn("executeHandleDataJob", e);
            }
        }
    }

    /**
     * 执行不重要的任务.
     *
     * @param runnable 任务
     */
    public static void executeNormalTask(Runnable runnable) {
        if (runnable != null) {
            try {
                normalExecutor.execute(runnable);
            } catch (RejectedExecutionException e) {
                Logger.warn("executeNotImportantJob", e);
            }
        }
    }

    /**
     * queuePool bounds the LinkedBlockingQueue. At Integer.MAX_VALUE the queue rarely fills, so a
     * pool stays at its core size and rejects work mainly after shutdown. The flag picks a
     * keep-alive of 0 or 60000 ms. That keep-alive applies only to threads above the core size,
     * because core-thread timeout is not enabled here.
     */
    public static ThreadPoolExecutor newThreadPool(int coreThreadSize, int maxThreadSize, int queuePool, String threadName, boolean coreThreadTimeOut) {
        ThreadPoolExecutor result = null;
        if (coreThreadTimeOut) {
            result = new ThreadPoolExecutor(coreThreadSize, maxThreadSize, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(queuePool), newThreadFactory(threadName));
        } else {
            result = new ThreadPoolExecutor(coreThreadSize, maxThreadSize, 60000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(queuePool), newThreadFactory(threadName));
        }

        return result;
    }

    private static ThreadFactory newThreadFactory(String threadName) {
        return new NamedThreadFactory(threadName);
    }
}
