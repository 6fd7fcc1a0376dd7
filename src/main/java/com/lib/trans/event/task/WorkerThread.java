/*
 * Moves tasks one at a time from the blocking ready queue into the thread pool, wrapping each in a
 * TaskRunnable and finishing cancelled ones instead of running them.
 */
package com.lib.trans.event.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;

/**
 * 任务调度线程
 * 大概的逻辑: 1: 从阻塞队列中取出一个任务, 判断任务状态,若已取消...就终止操作...
 *            2: TaskRunnable包装被取出的任务
 *            3: 丢给线程池去运行
 */
final class WorkerThread extends Thread {
    private volatile boolean running = false;
    private final BlockingQueue<Task<?, ?>> queue;
    private final ExecutorService pool;
    private final TaskDispatcher dispatcher;

    public WorkerThread(BlockingQueue<Task<?, ?>> queue, ExecutorService pool, TaskDispatcher dispatcher) {
        this.queue = queue;
        this.pool = pool;
        this.dispatcher = dispatcher;
    }

    public void quit() {
        // quit sets running to true and then interrupts the blocked take. run leaves its loop only
        // when it sees true, so any other interrupt is swallowed and the thread goes on taking
        // tasks.
        running = true;
        interrupt();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            try {
                Task task = queue.take();
                if (task.isCanceled()) {
                    task.finish();
                } else {
                    // Once the pool has been shut down, tasks taken from the queue are not handed
                    // to it.
                    if (!pool.isShutdown()) {
                        pool.execute(new TaskRunnable(task, dispatcher));
                    }
                }
            } catch (InterruptedException e) {
                if (running) {
                    break;
                }
            }
        }
    }
}
