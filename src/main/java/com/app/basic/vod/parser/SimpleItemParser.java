/*
 * Checks that the inherited requestParams message parses as a JSON object and reports the result.
 * The parsed object is discarded, and outputs returns whatever BaseTask returns.
 */
package com.app.basic.vod.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.request.BaseTask;

public class SimpleItemParser extends BaseTask {

    @Override
    public <TResult> TResult outputs() {
    	return super.outputs();
    }

    @Override
    public boolean doTask() {
        boolean isSuccess = false;
        try {
            // Any exception, including one from a null or malformed message, makes the result
            // false.
            new JSONObject(requestParams.getMessage());
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Reads only title and imgUrl from each element, and optString gives "" for a missing field.
     * An element that is not an object ends the loop, and the items read so far are returned.
     */
    private ArrayList<RouterInfo> parseItems(JSONArray jsonArray) {
        ArrayList<RouterInfo> items = new ArrayList<RouterInfo>();
        if (jsonArray != null) {
            try {
                JSONObject object = null;
                RouterInfo item = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    object = jsonArray.optJSONObject(i);
                    item = new RouterInfo();
                    item.title = object.optString("title");
                    item.imgUrl = object.optString("imgUrl");

                    items.add(item);
                }
            } catch (Exception e) {}

        }

        return items;
    }
}
