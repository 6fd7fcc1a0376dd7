/*
 * Parses one page of course detail content and adds it, under its page index, to a map kept in
 * memory storage under DETAIL_DATA_KEY. It returns that map, so the result holds every page
 * already in the map plus this one. The totalCount value is stored separately under
 * DETAIL_COUNT_KEY. If pageIndex, totalCount or data is missing, the whole result becomes code -1
 * with null data, whereas a malformed single item is only skipped.
 */
package com.app.kids.learncourse.parser;

import com.app.kids.learncourse.model.ContentItem;
import com.lib.core.CoreInitializer;
import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnCourseDetailParser extends JsonResponseTask {
    private final String tag = "LearnCourseContentParser";
    public static final String DETAIL_DATA_KEY = "LEARN_COURSE_DETAIL_DATA";
    public static final String DETAIL_COUNT_KEY = "LEARN_COURSE_DETAIL_COUNT";

    @Override
    protected EventResult<?> handResponse(JSONObject jsonObject) {
        EventResult eventResult = new EventResult<>();
        try {
            int curPage = jsonObject.getInt("pageIndex");
            int totalPage = jsonObject.getInt("totalCount");
            JSONArray items = jsonObject.getJSONArray("data");
            ArrayList<ContentItem> data = parseContents(items);
            // On first use an empty map is created and saved under the key before this page is
            // added.
            Map<Integer, ArrayList<ContentItem>> cacheData = (Map<Integer, ArrayList<ContentItem>>) CoreInitializer
                    .getStorageManager().getMemoryData(DETAIL_DATA_KEY);
            if (cacheData == null) {
                cacheData = new HashMap<>();
                CoreInitializer.getStorageManager().saveMemoryData(DETAIL_DATA_KEY, cacheData);
            }
            // Pages are keyed by index, so reloading the same index replaces the earlier list. For
            // example, loading pages 1 and then 2 gives the keys {1, 2}, and both pages come back
            // in the result.
            cacheData.put(curPage, data);
            eventResult.data = cacheData;
            eventResult.code = 200;
            // This write happens only after the page has been added successfully; on a
            // JSONException earlier in the method, the stored count is left unchanged.
            CoreInitializer.getStorageManager().saveMemoryData(DETAIL_COUNT_KEY, totalPage);
        } catch (JSONException e) {
            eventResult.data = null;
            eventResult.code = -1;
            e.printStackTrace();
        }
        return eventResult;
    }

    /**
     * Each field is read with optString or optInt, so a missing key gives "" or 0. A non-object
     * element throws inside the per-element try, and only that element is dropped.
     */
    private ArrayList<ContentItem> parseContents(JSONArray items) {
        ArrayList<ContentItem> contents = new ArrayList<>();
        if (items != null && items.length() > 0) {
            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject item = items.getJSONObject(i);
                    if (item != null) {
                        ContentItem info = new ContentItem();
                        info.contentType = item.optString("contentType");
                        info.imgUrl = item.optString("imgUrl");
                        info.linkType = item.optString("linkType");
                        info.linkValue = item.optString("linkValue");
                        info.markCode = item.optString("markCode");
                        info.title = item.optString("title");
                        info.programInfo = item.optString("programInfo");
                        info.score = item.optString("score");
                        info.status = item.optInt("status");
                        info.videoType = item.optInt("videoType");
                        contents.add(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return contents;
    }
}
