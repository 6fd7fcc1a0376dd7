/*
 * Wraps an AdTask's callable in a FutureTask, and when it finishes, normally, by an exception or
 * by cancellation, done() passes the outcome to the task. A normal result or a cancellation (as
 * null) goes to postResultIfNotInvoked. An exception from the callable is thrown again as a
 * RuntimeException.
 */
package com.tencent.ads.common.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class TaskFuture extends FutureTask {
    final AdTask task;

    TaskFuture(AdTask task, Callable callable) {
        super(callable);
        this.task = task;
    }

    @Override
	protected void done() {
        try {
            // done() runs only after the task has completed, so get() returns at once or throws
            // the stored outcome.
            Object preResult = get();
            task.postResultIfNotInvoked(preResult);
        } catch (InterruptedException e) {
            // just return
        } catch (ExecutionException e) {
            // The cause is unwrapped so the RuntimeException carries the exception from
            // doInBackground itself.
            throw new RuntimeException("An error occured while executing "
                    + "doInBackground()", e.getCause());
        } catch (CancellationException e) {
            // A cancelled task still reports, with a null result.
            task.postResultIfNotInvoked(null);
        } catch (Throwable t) {
            throw new RuntimeException("An error occured while executing "
                    + "doInBackground()", t);
        }
    }
}
