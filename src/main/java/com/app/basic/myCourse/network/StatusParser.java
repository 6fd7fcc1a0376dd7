/*
 * Reduces a JSON body to its numeric "status", returned as the EventResult code with no data.
 */
package com.app.basic.myCourse.network;

import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;

import org.json.JSONObject;

public class StatusParser extends JsonResponseTask {

    @Override
    protected EventResult<?> handResponse(JSONObject body) {
        if (body == null) {
            return null;
        } else {
            // A missing or non-numeric "status" yields code 0; a null body yields a null result.
            final int status = body.optInt("status");
            EventResult result = new EventResult<>();
            result.code = status;
            return result;
        }
    }
}
