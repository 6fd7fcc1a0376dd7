package com.belravex.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pools shared by the player module.
 */
public class BaseExecutorService {
    private static ThreadPoolExecutor miniPool;
    private static ExecutorService cachedPool;

    /** A small pool (two threads) for short background work. */
    public static synchronized ThreadPoolExecutor getMiniThreadPoolExecutor() {
        if (miniPool == null) {
            miniPool = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            miniPool.allowCoreThreadTimeOut(true);
        }
        return miniPool;
    }

    public static synchronized ExecutorService getCachedThreadPool() {
        if (cachedPool == null) {
            cachedPool = Executors.newCachedThreadPool();
        }
        return cachedPool;
    }
}
