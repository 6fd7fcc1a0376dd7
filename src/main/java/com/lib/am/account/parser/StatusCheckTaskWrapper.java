/*
 * Wraps another JsonTask. Before delegating doTask, it maps the body's status through
 * AccountMemberLog.mapSecondaryErrorCode and calls AccountHttpRequests.reloadSecretKeys when the
 * mapped value is 99999. Inputs go to both the wrapper and the delegate, and outputs come from the
 * delegate.
 */
package com.lib.am.account.parser;

import com.lib.account.http.AccountHttpRequests;
import com.lib.member.util.AccountMemberLog;
import com.lib.trans.event.http.JsonTask;

import org.json.JSONObject;

public class StatusCheckTaskWrapper extends JsonTask {
    private JsonTask delegate;

    public StatusCheckTaskWrapper(JsonTask delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean doTask() {
        try {
            // A body that is not JSON skips this check, but the delegate still runs.
            int status = AccountMemberLog.mapSecondaryErrorCode(new JSONObject(mHttpTaskResult.getMessage()).optInt("status"));
            if(99999 == status) {
                AccountHttpRequests.reloadSecretKeys();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Without a delegate it falls back to JsonTask's own behaviour.
        return delegate != null ? delegate.doTask() : super.doTask();
    }

    @Override
    public <TResult> TResult outputs() {
        return delegate != null ? (TResult)delegate.outputs() : super.outputs();
    }

    @Override
    public <Params> void inputs(Params data) {
        super.inputs(data);
        if(delegate != null){
            delegate.inputs(data);
        }
    }
}
