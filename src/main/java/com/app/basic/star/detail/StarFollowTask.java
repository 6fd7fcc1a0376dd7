/*
 * Parses the follower-count reply to StarApi.loadAttention into an EventResult<Integer> and keeps
 * the count in memory storage under FOLLOW_DATA_KEY.
 */
package com.app.basic.star.detail;

import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;
import com.lib.trans.event.http.EventResult;

import org.json.JSONObject;

public class StarFollowTask extends BaseTask{

    public static final String FOLLOW_DATA_KEY = "com.app.detail.star.manager.STAR_FOLLOW_DATA";


    EventResult<Integer> result;
    @Override
    public <TResult> TResult outputs() {
        return (TResult) result;
    }

    /**
     * Returns true unless reading the message throws, because parseFollowers catches its own
     * errors, so outputs() can still be null after a true return.
     */
    @Override
    public boolean doTask() {
        boolean isOK = false;
        try {
            String jsonStr = requestParams.getMessage();
            result = parseFollowers(jsonStr);
            isOK = true;
        } catch (Exception e) {
        }
        return isOK;
    }

    /**
     * Returns null for any status other than 200 or for JSON that can't be parsed. Only on success
     * is the count cached and the status set to 200, and a missing "followers" key gives 0.
     */
    private EventResult<Integer> parseFollowers(String json) {
        EventResult<Integer> eventResult = new EventResult<>();
        try {
            JSONObject jsRoot = new JSONObject(json);
            eventResult.status = jsRoot.optInt("status");
            if (jsRoot.optInt("status") != 200) {
                eventResult.status = -1;
                return null;
            }
            int followers = jsRoot.optInt("followers");
            eventResult.data = followers;
            eventResult.status = 200;
            CoreInitializer.getStorageManager().saveMemoryData(FOLLOW_DATA_KEY, followers);
            return eventResult;
        } catch (Exception e) {
            e.printStackTrace();
            eventResult.status = -1;
            eventResult.message = "JSON Paraser error " + e.getMessage();
        }
        return null;
    }
}
