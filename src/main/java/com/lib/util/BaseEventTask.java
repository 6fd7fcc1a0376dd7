/*
 * Adapts EventTask with an inputs that ignores its argument and an outputs that always returns
 * null.
 */
package com.lib.util;

import com.lib.trans.event.http.EventTask;

public abstract class BaseEventTask extends EventTask {
    @Override
    public <Params> void inputs(Params params) {

    }

    @Override
    public <TResult> TResult outputs() {
        return null;
    }
}
