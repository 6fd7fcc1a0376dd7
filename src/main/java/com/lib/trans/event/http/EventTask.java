/*
 * Holds no state of its own. A caller feeds inputs, then runs doTask, then reads outputs, in that
 * order.
 */
package com.lib.trans.event.http;

/**
 * One step of a linked event: inputs takes the previous step's output (the event's inputs for the
 * first step), doTask does the work off the UI thread and returns false to stop the chain, and
 * outputs hands the result on.
 */
public abstract class EventTask {
    public abstract <Params> void inputs(Params input);

    public abstract <TResult> TResult outputs();

    public abstract boolean doTask();
}
