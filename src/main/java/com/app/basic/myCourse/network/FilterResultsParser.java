/*
 * Turns one page of filtered course content into a CourseDetailData holding the content items and
 * a paging summary, returned through outputs(). doTask only parses when the HTTP code is 200 and
 * the message is non-empty, and parseResult also needs a body "status" of 200. Each parsed page is
 * also put into a shared in-memory map under "key_filter_results", keyed by page index, so earlier
 * pages stay available.
 */
package com.app.basic.myCourse.network;

import android.text.TextUtils;

import com.app.basic.myCourse.model.CourseConstants.ContentItem;
import com.app.basic.myCourse.model.CourseConstants.CourseDetailData;
import com.lib.core.CoreInitializer;
import com.lib.app.model.AppConstants.ExtraInfo;
import com.lib.request.BaseTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterResultsParser extends BaseTask {

    protected CourseDetailData result;

    @Override
    public <TResult> TResult outputs() {
        return (TResult) result;
    }

    @Override
    public boolean doTask() {
        boolean success = false;
        try {
            // When the code check fails, result keeps its previous value and false is returned; a
            // JSONException from parseResult is swallowed here with the same effect.
            if (requestParams.getCode() == 200 && !TextUtils.isEmpty(requestParams.getMessage())) {
                result = parseResult(requestParams.getMessage());
                if (result != null) {
                    success = true;
                }
            }
        } catch (Exception e) {
        }
        return success;
    }

    private CourseDetailData parseResult(String body) throws JSONException {
        final JSONObject object = new JSONObject(body);
        final int status = object.optInt("status");
        // A missing "status" reads as 0 and so also counts as a failure, with nothing cached.
        if (status != 200) {
            return null;
        } else {
            final JSONArray array = object.optJSONArray("data");
            ArrayList<ContentItem> contentItems = parseContentItems(array);

            CourseDetailData result = new CourseDetailData();
            result.contents = contentItems;

            // A missing "pageIndex" reads as 0, so such pages all share key 0 in the cache and
            // replace each other.
            int pageIndex = object.optInt("pageIndex");
            // summary
            ExtraInfo summary = new ExtraInfo();
            summary.totalCount = object.optInt("totalCount");
            summary.pageCount = object.optInt("pageCount");
            // Offset and page URLs are fixed values; only the two counts come from the response.
            summary.offset = 0;
            summary.nextPageUrl = "";
            summary.prevPageUrl = "";
            result.summary = summary;

            Map<Integer, CourseDetailData> courseDetailDataMap;
            Object cacheObj = CoreInitializer.getStorageManager().getMemoryData("key_filter_results");
            // The map is registered with the storage manager once and then changed in place, so
            // the put below reaches the stored map without saving it again.
            if (cacheObj == null) {
                courseDetailDataMap = new HashMap<>();
                CoreInitializer.getStorageManager().saveMemoryData("key_filter_results", courseDetailDataMap);
            } else {
                courseDetailDataMap = (Map<Integer, CourseDetailData>) cacheObj;
            }
            courseDetailDataMap.put(pageIndex, result);
            return result;
        }
    }

    private ArrayList<ContentItem> parseContentItems(JSONArray array) {
        ArrayList<ContentItem> result = new ArrayList<ContentItem>();
        if (array != null) {
            try {
                // The try surrounds the whole loop: an exception, such as from a non-object
                // element, ends the loop and returns the items parsed so far.
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject object = array.optJSONObject(i);
                    ContentItem item = new ContentItem();
                    item.contentType = object.optString("contentType");
                    item.title = object.optString("title");
                    item.imgUrl = object.optString("imgUrl");
                    item.linkType = object.optInt("linkType");
                    item.linkValue = object.optString("linkValue");
                    item.markCode = object.optString("markCode");
                    // "score" lands in subjectCount and "videoType" in progress.
                    item.subjectCount = object.optString("score");
                    item.status = object.optInt("status");
                    item.progress = object.optInt("videoType");
                    result.add(item);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }
}
