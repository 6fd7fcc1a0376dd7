/*
 * Static helpers that send analytics data through the BIAgent singleton. Page views go out as a
 * key with an empty value. Page info is sent as a JSON request with retry count 1. Actions, given
 * as a JSON string or as a JSONObject, are sent with retry count 6.
 */
package com.app.tools.bi;

import com.bi.client.BIAgent;
import com.bi.client.request.JsonRequest;

import org.json.JSONObject;

public class BiEventReporter {
    public static void reportPage(String pageValue) {
        BIAgent.getInstance().postKeyValue(pageValue, "");
    }

    public static void reportPageInfo(JSONObject params) {
        JsonRequest.Builder builder = new JsonRequest.Builder();
        builder.setParams(params)
                .setRetryCount(1);
        JsonRequest request = builder.build();
        BIAgent.getInstance().send(request);
    }

    public static void reportAction(String jsonString) {
        JsonRequest.Builder builder = new JsonRequest.Builder();
        builder.setParamsFromJson(jsonString)
                .setRetryCount(6);
        JsonRequest request = builder.build();
        BIAgent.getInstance().send(request);
    }

    public static void reportActionInfo(JSONObject params) {
        JsonRequest.Builder builder = new JsonRequest.Builder();
        builder.setParams(params)
                .setRetryCount(6);
        JsonRequest request = builder.build();
        BIAgent.getInstance().send(request);
    }
}
