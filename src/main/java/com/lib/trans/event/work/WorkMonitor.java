/*
 * Loop that logs the executor's pool size, core size, active, completed and total task counts and
 * its shutdown state every interval until stop() is called.
 */
package com.lib.trans.event.work;

import com.lib.service.Logger;

import java.util.concurrent.ThreadPoolExecutor;

/**
 *
 * 监控线程
 */
public class WorkMonitor implements Runnable {
    private ThreadPoolExecutor executor;
    private int intervalSeconds;
    private boolean running = true;

    public WorkMonitor(ThreadPoolExecutor executor, int intervalSeconds) {
        this.executor = executor;
        this.intervalSeconds = intervalSeconds;
    }

    /**
     * Takes effect after the current sleep, at the next loop check.
     */
    public void stop() {
        this.running = false;
    }

    @Override
    public void run() {
        while (this.running) {
            Logger.getInstance().log("WorkMonitor", String.format("[monitor] [%d/%d] Active: %d, Completed: %d, Task: %d, isShutdown: %s, isTerminated: %s",
                    this.executor.getPoolSize(),
                    this.executor.getCorePoolSize(),
                    this.executor.getActiveCount(),
                    this.executor.getCompletedTaskCount(),
                    this.executor.getTaskCount(),
                    this.executor.isShutdown(),
                    this.executor.isTerminated()));
            try {
                // Converts seconds to milliseconds, so the controller's 2 gives a 2000 ms pause;
                // an interrupt is printed and the loop goes on, so only stop() ends it.
                Thread.sleep(this.intervalSeconds * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
