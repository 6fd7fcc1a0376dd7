/*
 * Turns one page of a finished-course response into ContentItem objects and merges it into a page
 * map kept in the shared memory store. handResponse reads pageNum and contentData and has
 * parseContentList build the items, which calls parseMemberInfo for each one. It then puts the
 * list into the map under its page number and saves the map and totalCount. Every call shares the
 * same cached map, so pages from different responses accumulate and a repeated page number
 * replaces the earlier list. Any JSONException yields code -1 with null data, and success yields
 * code 200 with the whole map, not just this page.
 */
package com.app.basic.myCourse.network;

import android.text.TextUtils;

import com.app.basic.myCourse.model.CourseConstants.ContentItem;
import com.lib.core.CoreInitializer;
import com.lib.app.model.AppConstants.MemberInfo;
import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;
import com.lib.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one page of finished course content, caching pages by number and the total count in
 * memory.
 */
public class FinishedCourseContentParser extends JsonResponseTask {

    private static final String TAG = "KidsCourseContentParser";
    /**
     * The product against which each item's member entries are matched; it is fixed for the
     * parser's lifetime.
     */
    private String productCode;

    public FinishedCourseContentParser(String productCode) {
        this.productCode = productCode;
    }

    @Override
    protected EventResult<?> handResponse(JSONObject body) {
        // EventResult is used raw here, and every path below sets both data and code before the
        // return.
        EventResult result = new EventResult<>();
        try {
            // getInt throws when pageNum is missing; the catch then reports code -1 with no data.
            int pageNum = body.getInt("pageNum");
            JSONObject jsContentData = body.optJSONObject("contentData");
            // A missing or non-object contentData is a failure with code -1 and leaves the cache
            // untouched.
            if (jsContentData == null) {
                result.data = null;
                result.code = -1;
            } else {

                // totalCount is required the same way; a missing value fails the whole response.
                int totalCount = jsContentData.getInt("totalCount");

                // Parsing happens before the cache is touched, so a malformed content_list throws
                // into the catch and no page is stored.
                ArrayList<ContentItem> list = parseContentList(jsContentData);

                Map<Integer, ArrayList<ContentItem>> data;
                // The memory store keeps the map across responses, and this parser only ever
                // stores the Integer-to-list map under this key.
                Object cacheObj = CoreInitializer.getStorageManager().getMemoryData("KEY_FINISHED_COURSE_CONTENT_DATA");
                if (cacheObj == null) {
                    data = new HashMap<>();
                    // An empty map is cached first so later pages accumulate in the same instance.
                    CoreInitializer.getStorageManager().saveMemoryData("KEY_FINISHED_COURSE_CONTENT_DATA", data);
                } else {
                    @SuppressWarnings("unchecked")
                    final Map<Integer, ArrayList<ContentItem>> courseListData = (Map<Integer, ArrayList<ContentItem>>) cacheObj;
                    data = courseListData;
                }
                // Example: parsing pages 1 and 2 in turn leaves keys 1 and 2 in the map, and
                // parsing page 1 again replaces its list.
                data.put(pageNum, list);
                result.data = data;
                result.code = 200;
                // Storing again under the same key is harmless, since it is the same map.
                CoreInitializer.getStorageManager().saveMemoryData("KEY_FINISHED_COURSE_CONTENT_DATA", result.data);
                // totalCount is stored separately and overwritten by each response, so it holds
                // the value from the latest page.
                CoreInitializer.getStorageManager().saveMemoryData("KEY_FINISHED_COURSE_CONTENT_COUNT", totalCount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.data = null;
            result.code = -1;
        }

        return result;
    }

    private ArrayList<ContentItem> parseContentList(JSONObject jsContentData) throws JSONException {
        ArrayList<ContentItem> contentList = new ArrayList<>();
        // getJSONArray throws when "content_list" is absent, failing the page rather than yielding
        // an empty list.
        final JSONArray contentArray = jsContentData.getJSONArray("content_list");
        // An empty array skips the loop and yields an empty list, which is still stored under its
        // page number.
        if (contentArray != null && contentArray.length() > 0) {
            for (int i = 0; i < contentArray.length(); i++) {
                JSONObject jsObject = contentArray.optJSONObject(i);
                // Non-object elements are skipped, so the list can be shorter than content_list.
                if (jsObject != null) {
                    ContentItem content = new ContentItem();
                    // The opt getters fill missing keys with an empty string, 0 or false, so one
                    // absent field never fails the page.
                    content.imgUrl = jsObject.optString("imgUrl");
                    content.flag = jsObject.optString("flag");
                    content.isTodayTask = jsObject.optBoolean("is_today_task");
                    content.linkValue = jsObject.optString("linkValue");
                    content.title = jsObject.optString("title");
                    content.flagOri = jsObject.optString("flag_ori");
                    content.contentType = jsObject.optString("contentType");
                    content.status = jsObject.optInt("status");
                    content.markCode = jsObject.optString("markCode");
                    content.linkType = jsObject.optInt("linkType");
                    final JSONArray array = jsObject.optJSONArray("memberInfo");
                    // Each item keeps its full member list, not just the entry that matched.
                    content.memberInfos = parseMemberInfo(array);
                    // When productCode is set, the first member entry whose productCode matches
                    // overrides the item's markCode and sets its productCode; items with no match
                    // keep their own markCode.
                    if (!TextUtils.isEmpty(productCode) && !CollectionUtils.isEmpty(content.memberInfos)) {
                        for (int j = 0; j < content.memberInfos.size(); j++) {
                            MemberInfo memberInfo = content.memberInfos.get(j);
                            if (memberInfo != null && productCode.equals(memberInfo.productCode)) {
                                content.markCode = memberInfo.markCode;
                                content.productCode = memberInfo.productCode;
                                break;
                            }
                        }
                    }
                    contentList.add(content);
                }
            }
        }
        return contentList;
    }

    private List<MemberInfo> parseMemberInfo(JSONArray array) {
        // A fresh list is built on every call, and an absent or empty array gives an empty list
        // rather than null.
        List<MemberInfo> memberInfos = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // A MemberInfo is created even for null elements but added only when the element
                // is an object.
                MemberInfo memberInfo = new MemberInfo();
                JSONObject jsObject = array.optJSONObject(i);
                if (jsObject != null) {
                    // Missing keys become empty strings rather than null.
                    memberInfo.markCode = jsObject.optString("markCode");
                    memberInfo.productCode = jsObject.optString("productCode");
                    memberInfos.add(memberInfo);
                }
            }
        }
        return memberInfos;
    }
}
