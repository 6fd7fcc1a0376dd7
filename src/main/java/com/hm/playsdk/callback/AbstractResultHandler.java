/*
 * Base for request feedback objects that hold a typed ResultCallback set by setCallback, plus
 * enabled (default true) and active flags.
 */
package com.hm.playsdk.callback;

import com.lib.trans.event.EventParams;

public abstract class AbstractResultHandler<E> implements EventParams.Feedback {
    public boolean enabled = true;
    protected ResultCallback<E> callback;
    public boolean active;

    public void setCallback(ResultCallback<E> callback) {
        this.callback = callback;
    }
}
