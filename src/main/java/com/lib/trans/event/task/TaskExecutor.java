package com.lib.trans.event.task;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Delivers task responses/errors to appropriate waiters.
 */
public class TaskExecutor implements TaskDispatcher {
    /**
     * Every delivery goes through this executor; with the handler constructor, that is the
     * handler's thread.
     */
    private final Executor executor;
    // Runnable that delivers a response or error to the listener on the correct
    // thread.
    private class ResultRunnable implements Runnable {

        private final Task task;
        private final Result result;
        private final Runnable runnable;

        @SuppressWarnings("unchecked")
        public ResultRunnable(Task task, Result result, Runnable runnable) {
            this.task = task;
            this.result = result;
            this.runnable = runnable;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // If this request has canceled, finish it and don't deliver.
            if (task.isCanceled()) {
                task.finish();
                return;
            }

            if (result.isSuccess()) {
                // Marked delivered before the callback runs, so a later TaskRunnable pass will
                // skip the task.
                task.markDelivered();
                task.deliverResult(result.value);
            } else {
                task.deliverError(result.error);
            }

            // Finishing lets TaskManager release the next task queued under the same key.
            task.finish();
            // If we have been provided a post-delivery runnable, run it.
            if (runnable != null) {
                runnable.run();
            }
        }
    }


    /**
     * Creates a new response delivery interface.
     * @param handler {@link Handler} to post responses on
     */
    public TaskExecutor(final Handler handler) {
        // Make an Executor that just wraps the handler.
        this.executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                // If the handler's looper has quit, post returns false and the delivery never
                // runs.
                handler.post(command);
            }
        };
    }

    /**
     * Creates a new response delivery interface.
     * @param executor For running delivery tasks
     */
    public TaskExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void postResult(Task<?, ?> task, Result<?> result) {
        postResultAndRun(task, result, null);
    }

    @Override
    public void postResultAndRun(Task<?, ?> task, Result<?> result, Runnable runnable) {
        executor.execute(new ResultRunnable(task, result, runnable));
    }

    @Override
    public void postError(Task<?, ?> task, Throwable error) {
        // Errors are wrapped as failures so they share the cancel check and finish step.
        Result<?> result = Result.failure(error);
        executor.execute(new ResultRunnable(task, result, null));
    }
}
