/*
 * Checks an environment URL: doTask requests it through RequestHelper and outputs Boolean true
 * only when the response code is 200 and the message parses as JSON with env equal to "test".
 * doTask always returns true, so callers read the verdict from outputs.
 */
package com.bi.server.task;

import android.text.TextUtils;
import android.util.Log;

import com.bi.server.net.client.RequestHelper;
import com.lib.net.NetOptions;
import com.lib.net.NetResponse;
import com.lib.trans.event.http.EventTask;

import org.json.JSONObject;

public class TestTask extends EventTask {

    static final String TAG = "TestTask";
    String url;
    /**
     * Starts false and is never reset, so reusing an instance after a true verdict keeps true.
     */
    Boolean result = false;

    @SuppressWarnings("unchecked")
    @Override
    public <Params> void inputs(Params object) {
        url = (String) object;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <TResult> TResult outputs() {
        return (TResult) result;
    }

    @Override
    public boolean doTask() {
        NetOptions options = new NetOptions();
        options.setUrl(url);
        options.setCacheEnabled(true);
        options.setTag("{\"test\": \"test\"}");
        NetResponse res = RequestHelper.request(options);
        if (res.getCode().getValue() == 200) {
            try {
            	Log.v(TAG, "the test check result..." + res.getMessage());
                // A parse failure or missing env key is caught below and leaves result unchanged.
                if (!TextUtils.isEmpty(res.getMessage())
                        && "test".equals((new JSONObject(res.getMessage())).getString("env"))) {
                    result = true;
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        return true;
    }
}
