package com.belravex.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pools shared by the player module.
 */
public class BaseExecutorService {
    private static ThreadPoolExecutor miniPool;
    private static ExecutorService cachedPool;

    /**
     * A small pool for background work of the player; it grows while its threads are busy (a
     * player's load watchdog keeps one for the player's life), and runs a task on the caller's
     * thread once it holds sixteen.
     */
    public static synchronized ThreadPoolExecutor getMiniThreadPoolExecutor() {
        if (miniPool == null) {
            miniPool = new ThreadPoolExecutor(2, 16, 30, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                    new ThreadPoolExecutor.CallerRunsPolicy());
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
