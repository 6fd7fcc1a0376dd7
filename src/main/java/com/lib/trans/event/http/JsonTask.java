/*
 * Chain step that takes an HTTP result as input and exposes an event result as output; its own
 * doTask does no work and returns false.
 */
package com.lib.trans.event.http;

public class JsonTask extends EventTask {


    protected HttpTaskResult mHttpTaskResult;
    protected EventResult<?> mJsonResult;

    /**
     * Input that is not an HttpTaskResult throws ClassCastException.
     */
    @Override
    public <Params> void inputs(Params input) {
        //输入参数对象
        mHttpTaskResult = (HttpTaskResult) input;
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) mJsonResult;
    }

    @Override
    public boolean doTask() {
        return false;
    }
}
