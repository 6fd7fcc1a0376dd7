/*
 * Collects Runnables posted from any thread and runs them in batches on the thread that calls
 * runPending.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueue {
    private Queue<Runnable> pendingTasks = new LinkedBlockingQueue<Runnable>();
    private Queue<Runnable> runningTasks = new LinkedBlockingQueue<Runnable>();
    private final Object lock = new Object();
    private boolean released;

    /**
     * Removes an equal task first, so posting the same object twice moves it to the end and runs
     * it once.
     */
    public void post(Runnable task) {
        if (!released && task != null) {
            synchronized (lock) {
                pendingTasks.remove(task);
                pendingTasks.offer(task);
            }
        }
    }

    /**
     * Swaps the batch out under the lock and runs it outside the lock, so a task posted during a
     * run waits for the next batch.
     */
    public void runPending() {
        synchronized (lock) {
            runningTasks.addAll(pendingTasks);
            pendingTasks.clear();
        }

        while (runningTasks.size() > 0) {
            Runnable task = runningTasks.poll();
            if (task != null) {
                task.run();
            }
        }
    }
}
