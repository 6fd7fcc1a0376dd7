/*
 * Wraps an event's parameters with a cancel flag. cancel marks the event finished in its
 * parameters when there are any, then sets the flag that running code polls through isCancelled.
 */
package com.lib.trans.event;

/**
 * A linked event that is running; EventHelper.cancelEvent cancels it by its event id.
 */
public class PendingEvent {
    protected final EventParams params;
    protected volatile boolean cancelled;

    public PendingEvent(EventParams params) {
        this.params = params;
    }

    public EventParams getParams() {
        return params;
    }

    public boolean cancel() {
        if (params != null) {
            params.setEventStatus(EventParams.Feedback.STATUS_FINISHED);
        }
        cancelled = true;
        return true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
