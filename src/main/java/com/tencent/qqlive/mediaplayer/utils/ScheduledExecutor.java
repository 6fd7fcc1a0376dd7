/*
 * Offers static, process-wide threads for the player: a two-thread scheduler for timed work, one
 * cached pool exposed under three names, a lazily started handler thread for posted tasks, and the
 * main looper for UI work. The handler thread is created on the first call to getHandlerLooper or
 * post and then reused for the life of the process.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/** The player's shared threads: a timer pool, a worker pool, a handler thread and the UI thread. */
public class ScheduledExecutor {
    private static final ScheduledThreadPoolExecutor SCHEDULER = new ScheduledThreadPoolExecutor(2);
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * pool and threadPool are the very object held in executor, so shutting down one shuts down
     * all three.
     */
    public static final ExecutorService pool = executor;
    public static final ExecutorService threadPool = executor;
    private static final Handler UI = new Handler(Looper.getMainLooper());
    private static HandlerThread handlerThread;
    private static Handler handler;

    public static ScheduledExecutorService getInstance() {
        return SCHEDULER;
    }

    public static ScheduledExecutorService getExecutor() {
        return SCHEDULER;
    }

    public static synchronized Looper getHandlerLooper() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("TVK_ScheduledExecutor");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handlerThread.getLooper();
    }

    /** Runs r on the player's handler thread. */
    public static void post(Runnable r) {
        // Called first so the handler thread and its handler exist before posting; being
        // synchronized, concurrent first calls still start only one thread.
        getHandlerLooper();
        handler.post(r);
    }

    /** Runs r at once when called on the UI thread, else posts it there. */
    public static void runOnUiThread(Runnable r) {
        // Comparing loopers tells whether the caller is on the main thread; running inline there
        // keeps the task in order with the caller's own work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            UI.post(r);
        }
    }

    public static void postOnUiThread(Runnable r) {
        UI.post(r);
    }
}
