/*
 * Base for work items that TaskManager queues. perform wraps onExecute so that anything it throws
 * becomes a Result instead of escaping the pool thread, and finish tells the manager, once only,
 * that the task is done. setSequence and setTaskManager are package-private, so only code in this
 * package sets the queue order and the owning manager. The volatile flags let the pool and
 * dispatcher threads see the cancel, finish and delivery marks without locks.
 */
package com.lib.trans.event.task;

/**
 * One unit of work for TaskManager: onExecute runs on a pool thread, deliverResult on the
 * dispatcher's thread. Tasks with the same key run one after another; the queue takes the highest
 * priority first, then the earliest sequence.
 */
public abstract class Task<I, O> implements Comparable<Task<?, ?>> {
    public static final int PRIORITY_NORMAL = 1;

    private final Result.ErrorCallback errorCallback;
    private TaskManager taskManager;
    private int sequence;
    private Object tag;
    private volatile boolean canceled;
    private volatile boolean finished;
    private volatile boolean delivered;

    public Task(Result.ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    protected abstract O onExecute();

    protected abstract void deliverResult(O result);

    public abstract void setInput(I input);

    public abstract I getInput();

    /** Runs the work and wraps its value, or what it threw, in a Result. */
    public Result<O> perform() {
        try {
            // Any Throwable is caught below, Errors included, so it reaches the caller as a
            // failure result.
            return Result.success(onExecute());
        } catch (Throwable e) {
            return Result.failure(e);
        }
    }

    protected void deliverError(Throwable error) {
        // Errors are dropped without a trace when the task was built without a callback.
        if (errorCallback != null) {
            errorCallback.onError(error);
        }
    }

    /** Marks the task finished once and lets the manager release the next task of its key. */
    public void finish() {
        // The check makes repeated calls harmless, so the manager hears about each task at most
        // once.
        if (finished) {
            return;
        }
        finished = true;
        // A task that was never handed to a manager only sets the flag.
        if (taskManager != null) {
            taskManager.onTaskFinished(this);
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void markDelivered() {
        delivered = true;
    }

    public String getKey() {
        return null;
    }

    public int getPriority() {
        return PRIORITY_NORMAL;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public int getSequence() {
        return sequence;
    }

    void setSequence(int sequence) {
        this.sequence = sequence;
    }

    void setTaskManager(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Override
    public int compareTo(Task<?, ?> other) {
        int left = getPriority();
        int right = other.getPriority();
        // Higher priority sorts first because right - left is negative when this task's priority
        // is larger. When priorities are equal, the lower sequence comes first. For example,
        // priorities 3 and 1 give 1 - 3 = -2, so the priority-3 task is taken before the other.
        return left == right ? sequence - other.sequence : right - left;
    }
}
