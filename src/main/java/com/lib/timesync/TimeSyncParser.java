/*
 * Parses a time-sync response body as JSON and, on status 200, stores the server timestamp and
 * date in memory storage; doTask returns false for any other status or any parse exception.
 */
package com.lib.timesync;

import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;
import com.lib.service.Logger;
import com.lib.util.StorageUtil;

import org.json.JSONObject;

public class TimeSyncParser extends BaseTask {
    private String logTag = "TimeSyncParser";

    @Override
    public boolean doTask() {
        boolean isSuc = true;

        try {
            String body = requestParams.getBody();
            JSONObject jsObj = new JSONObject(body);
            int status = jsObj.optInt("status");
            if (200 == status) {
                jsObj = jsObj.optJSONObject("data");
                // The long becomes a string, so datestamp 123 is saved as "123"; a missing
                // datestamp gives "0", and a missing data object throws here and falls to the
                // catch.
                String timeStamp = "" + jsObj.optLong("datestamp");
                Logger.getInstance().log(logTag, "timeStamp:" + timeStamp);
                CoreInitializer.getStorageManager().saveMemoryData("time_stamp", timeStamp);
                StorageUtil.putMemory("time_sync_date", jsObj.optString("date"));
            } else {
                Logger.getInstance().log(logTag, "status error, status = " + status);
                isSuc = false;
            }
        } catch (Exception e) {
            Logger.getInstance().log(logTag, "parse error, exception: " + e.toString());
            isSuc = false;
        }

        return isSuc;
    }
}
