/*
 * Turns a raw file-send result into exactly one call of onSuccess or onFailure. Subclasses supply
 * those two and may override onError, which by default logs and then falls through to onFailure.
 */
package com.tencent.odk.client.service.dispatch;

import android.content.Context;

import com.tencent.odk.client.utils.FileCallback;
import com.tencent.odk.client.utils.Logger;

import org.json.JSONObject;

/**
 * The answer to a send of events: HTTP 200 with a JSON body whose "ret" is 0 (or absent) is a
 * success, anything else a failure with that code.
 */
public abstract class SendCallback implements FileCallback {
    protected final Context context;
    protected final String name;
    protected final int eventCount;

    public SendCallback(Context context, String name, int eventCount) {
        this.context = context;
        this.name = name;
        this.eventCount = eventCount;
    }

    @Override
    public void onResult(int statusCode, String response, Throwable error) {
        // Checks run in a fixed order: transport error first, then HTTP status, then body parsing,
        // then "ret".
        if (error != null) {
            onError(statusCode, response, error);
            return;
        }
        if (statusCode != 200) {
            onFailure(statusCode);
            return;
        }
        JSONObject json;
        try {
            // A null, empty or blank body counts as {}, so a bare 200 is a success.
            json = response == null || response.trim().isEmpty() ? new JSONObject() : new JSONObject(response);
        } catch (Exception e) {
            // A 200 whose text is not JSON reaches onFailure with code 200.
            onError(statusCode, response, e);
            return;
        }
        int ret = json.optInt("ret", 0);
        if (ret == 0) {
            onSuccess(json);
        } else {
            // For {"ret":5}, onFailure receives 5, so a code passed to onFailure can be an HTTP
            // status or a server ret value.
            onFailure(ret);
        }
    }

    public void onError(int errorCode, String msg, Throwable ex) {
        Logger.warn(name + " error " + errorCode + " " + msg, ex);
        onFailure(errorCode);
    }

    public abstract void onFailure(int code);

    public abstract void onSuccess(JSONObject data);
}
