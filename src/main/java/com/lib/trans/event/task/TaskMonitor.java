/*
 * Logs a line of ThreadPoolExecutor statistics on each pass of its run loop and then sleeps. The
 * loop continues until stop clears the flag, so run needs a thread of its own.
 */
package com.lib.trans.event.task;

import com.lib.service.Logger;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 线程池监控
 */
public class TaskMonitor implements Runnable{
    private boolean running = true;
    private ThreadPoolExecutor pool;
    private int intervalSeconds;


    public TaskMonitor(ThreadPoolExecutor pool, int intervalSeconds) {
        this.pool = pool;
        this.intervalSeconds = intervalSeconds;
    }

    public void stop() {
        this.running = false;
    }

    public void run() {
        while (running) {
            // The bracket holds the current pool size over the core size; for example, [3/2] means
            // three live threads against a core of two.
            Logger.getInstance().log("TaskMonitor", String.format("[monitor] [%d/%d] Active: %d, Completed: %d, Task: %d, isShutdown: %s, isTerminated: %s",
                    this.pool.getPoolSize(),
                    this.pool.getCorePoolSize(),
                    this.pool.getActiveCount(),
                    this.pool.getCompletedTaskCount(),
                    this.pool.getTaskCount(),
                    this.pool.isShutdown(),
                    this.pool.isTerminated()));
            try {
                // Seconds are converted to milliseconds in int arithmetic, so 5 gives 5000 ms. An
                // interrupt is only printed, and the loop keeps going until stop is called.
                Thread.sleep(intervalSeconds * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
