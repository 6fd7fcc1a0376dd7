/*
 * Lets the task layer post results and errors without knowing which thread or mechanism delivers
 * them.
 */
package com.lib.trans.event.task;

/**
 * Hands a task's result or error back to the thread that delivers it.
 */
public interface TaskDispatcher {
    void postResult(Task<?, ?> task, Result<?> result);

    void postResultAndRun(Task<?, ?> task, Result<?> result, Runnable runnable);

    void postError(Task<?, ?> task, Throwable error);
}
