/*
 * Supplies an empty inputs and a null outputs so that subclasses only write doTask. Nothing passes
 * from step to step through this class.
 */
package com.lib.util;

import com.lib.trans.event.http.EventTask;

/**
 * A task that only does work in doTask, dispatched through DeviceInfo.dispatchEvent; its return
 * value reaches the feedback as the success flag.
 */
public abstract class CommonEventTask extends EventTask {
    @Override
    public <Params> void inputs(Params input) {
    }

    @Override
    public <TResult> TResult outputs() {
        return null;
    }
}
