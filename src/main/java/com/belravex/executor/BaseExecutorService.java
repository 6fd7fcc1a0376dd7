/*
 * Holds two process-wide pools, each created on first request under the class lock and reused
 * after that.
 */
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
     * A small pool for background work of the player: two threads kept, more while they are busy
     * (a player's load watchdog keeps one until the player is released), never the caller's.
     */
    public static synchronized ThreadPoolExecutor getMiniThreadPoolExecutor() {
        if (miniPool == null) {
            // The SynchronousQueue holds no tasks: each execute goes to an idle thread or starts a
            // new one, so work never waits and is never refused for size. Two core threads stay
            // alive; extra ones end after 30 idle seconds.
            miniPool = new ThreadPoolExecutor(2, Integer.MAX_VALUE, 30, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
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
