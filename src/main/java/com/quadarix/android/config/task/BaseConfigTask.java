/*
 * Base for tasks that take a ConfigResult, may change it, and pass the same object on as output.
 * doTask is true only for SUCCESS_CONFIG_NO_CHANGED, which subclasses use to skip their work.
 */
package com.quadarix.android.config.task;

import com.lib.trans.event.http.EventTask;
import com.quadarix.android.config.result.ConfigResult;

public class BaseConfigTask extends EventTask {

    protected ConfigResult result;

    @Override
    public <Params> void inputs(Params params) {
        this.result = (ConfigResult)params;
    }


    @Override
    public <TResult> TResult outputs() {
        return (TResult)result;
    }

    @Override
    public boolean doTask() {
        if (result!=null) {
            if (result.status!=null) {
                return result.status == ConfigResult.ConfigStatus.SUCCESS_CONFIG_NO_CHANGED;
            }
        }
        return false;
    }
}
