/*
 * Turns a JSON response into an EventResult whose data is the response's "status" string, read
 * with optString; checkJsonStatus returns false for every object it is given.
 */
package com.app.launcher.membertry;

import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;

import org.json.JSONObject;

public class MemberActivitiesJoinParser extends JsonResponseTask {

    private String tag = "MemberActivitiesJoinParser";

    @Override
    protected boolean checkJsonStatus(JSONObject jsonObject) {
        return false;
    }

    @Override
    protected EventResult<String> handResponse(JSONObject response) {
        String status;
        EventResult<String> eventResult = new EventResult<String>();
        status = response.optString("status");
        eventResult.data = status;
        return eventResult;
    }
}
