/*
 * Runs a chain of EventTasks as one pooled task and reports how it ended. onExecute registers a
 * cancellable PendingEvent, runs runTasks, and always unregisters it. deliverResult then hands the
 * Outcome to deliver, which marks the event finished and calls its feedback. The event's status
 * goes from running, set in runTasks, to finished, set in deliver. The pool's key and priority
 * come from EventParams, which must be set through setParams or setInput before the task runs.
 */
package com.lib.trans.event;

import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.task.Result;
import com.lib.trans.event.task.Task;

/**
 * Runs the tasks of one EventParams in order on the task pool, each fed with the previous one's
 * output, and hands the last output to the feedback on the delivery thread.
 */
public class LinkedWorkTask extends Task<EventParams, LinkedWorkTask.Outcome> {
    private EventParams params;

    /** How a chain ended: whether every step succeeded, a message and the last output. */
    public static class Outcome {
        public boolean success = true;
        public String message = "success";
        public Object data;
    }

    public LinkedWorkTask(Result.ErrorCallback errorCallback) {
        super(errorCallback);
    }

    public EventParams getParams() {
        return params;
    }

    public void setParams(EventParams params) {
        this.params = params;
    }

    /**
     * Runs the chain on the calling thread. A step whose doTask returns false stops it; the
     * outcome then carries that step's output and success false.
     */
    public static Outcome runTasks(EventParams params, PendingEvent pending) {
        Outcome outcome = new Outcome();
        params.setEventStatus(EventParams.Feedback.STATUS_RUNNING);
        // The chain starts from the event's inputs, and each task's outputs become the next task's
        // inputs.
        Object value = params.getInputs();
        for (EventTask task : params.getTasks()) {
            // Cancellation is checked only between tasks, so a doTask that has started runs to its
            // end. The value then holds the last completed task's output.
            if (pending != null && pending.isCancelled()) {
                outcome.success = false;
                outcome.message = "cancelled";
                break;
            }
            // Null entries are skipped and leave the value unchanged for the next task.
            if (task == null) {
                continue;
            }
            task.inputs(value);
            boolean ok = task.doTask();
            value = task.outputs();
            if (!ok) {
                outcome.success = false;
                // For example, a failing task of class a.b.Fetch gives the message "a.b.Fetch
                // failed".
                outcome.message = task.getClass().getName() + " failed";
                break;
            }
        }
        // syncCodes is called once, only on the final value, and never on the values passed
        // between tasks.
        if (value instanceof EventResult) {
            ((EventResult<?>) value).syncCodes();
        }
        outcome.data = value;
        return outcome;
    }

    /** Gives the outcome to the event's feedback, if it has one, and marks the event finished. */
    public static void deliver(EventParams params, Outcome outcome) {
        params.setEventStatus(EventParams.Feedback.STATUS_FINISHED);
        if (params.getFeedback() != null) {
            params.getFeedback().processFeedback(params.getType(), outcome.message, outcome.success, outcome.data);
        }
    }

    @Override
    protected Outcome onExecute() {
        // A cancel through the registry first cancels this task, then runs PendingEvent's own
        // cancel.
        PendingEvent pending = new PendingEvent(params) {
            @Override
            public boolean cancel() {
                LinkedWorkTask.this.cancel();
                return super.cancel();
            }
        };
        PendingEventRegistry.getInstance().register(pending);
        try {
            return runTasks(params, pending);
        } finally {
            // The finally block unregisters the event even when a task throws, so the registry
            // never keeps a finished run.
            PendingEventRegistry.getInstance().unregister(pending);
        }
    }

    @Override
    protected void deliverResult(Outcome outcome) {
        deliver(params, outcome);
    }

    @Override
    public String getKey() {
        return params.getEventId();
    }

    @Override
    public int getPriority() {
        // The priority is the enum constant's declaration position, so reordering the Priority
        // constants changes the value.
        return params.getPriority().ordinal();
    }

    @Override
    public void setInput(EventParams input) {
        setParams(input);
    }

    @Override
    public EventParams getInput() {
        return params;
    }
}
