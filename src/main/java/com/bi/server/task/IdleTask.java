/*
 * Placeholder task: ignores its input, outputs null and returns false from doTask.
 */
package com.bi.server.task;

import com.lib.trans.event.http.EventTask;

public class IdleTask extends EventTask {

    @Override
    public <Params> void inputs(Params object) {
    }

    @Override
    public <TResult> TResult outputs() {
        return null;
    }

    @Override
    public boolean doTask() {
        return false;
    }

}
