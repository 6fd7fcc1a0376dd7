/*
 * Runs one task on a pool thread at background priority and hands its result, or any error it
 * throws, to the dispatcher for delivery.
 */
package com.lib.trans.event.task;

final class TaskRunnable implements Runnable {

    private final Task<?, ?> task;
    private final TaskDispatcher dispatcher;

    public TaskRunnable(Task task, TaskDispatcher dispatcher) {
        this.task = task;
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try {
            // Tasks already cancelled, finished or delivered are finished here without running, so
            // a cancel that lands between queueing and execution skips the work.
            if (task.isCanceled() || task.isFinished() || task.isDelivered()) {
                task.finish();
                return;
            }

            // Process request in parallel.
            Result<?> result = task.perform();
            dispatcher.postResult(task, result);
        } catch (Throwable e) {
            dispatcher.postError(task, e);
        }
    }
}
