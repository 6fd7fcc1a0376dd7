/*
 * Turns a course recommendation JSON object into an EventResult carrying CourseData. handResponse
 * delegates to parseCourseRecommend and falls back to its own code -1 result if an exception
 * escapes. On success the code is 200 and the data holds the title, the current course and, when
 * present, a list of course items with their membership state. On a parse failure the code is -1
 * and the message carries the exception text.
 */
package com.hm.playsdk.parser;

import com.hm.playsdk.model.CourseData;
import com.lib.request.JsonResponseTask;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程推荐解析器
 */
public class CourseRecommendParser extends JsonResponseTask {
    /**
     * Wraps parsing so any exception that escapes parseCourseRecommend still yields an EventResult
     * with code -1 instead of propagating to the caller.
     */
    @Override
    public EventResult<?> handResponse(JSONObject response) {
        EventResult<?> result;
        try {
            result = parseCourseRecommend(response);
        } catch (Exception e) {
            Logger.getInstance().info("play--", "CourseRecommendParser parse list error!");
            result = new EventResult();
            result.code = -1;
            result.message = "JSON Paraser error " + e.getMessage();
        }
        return result;
    }

    /**
     * The opt getters return "" or 0 for missing keys, so absent fields do not throw. A non-object
     * element in "course_list" makes optJSONObject return null, and the first read on it throws.
     * That exception is caught below, so the result is code -1 with no data.
     */
    private EventResult<CourseData> parseCourseRecommend(JSONObject response) {
        EventResult<CourseData> result = new EventResult<>();
        try {
            CourseData data = new CourseData();
            // Missing "title" or "cur_course" gives an empty string, not null.
            data.title = response.optString("title");
            data.curCourse = response.optString("cur_course");

            JSONArray courseJsonArray = response.optJSONArray("course_list");
            // A missing or empty "course_list" leaves data.courseList unassigned, while the result
            // is still code 200.
            if (courseJsonArray != null && courseJsonArray.length() > 0) {
                List<CourseData.CourseItem> courseList = new ArrayList<>();
                for (int i = 0; i < courseJsonArray.length(); i++) {
                    JSONObject jsonItem = courseJsonArray.optJSONObject(i);
                    CourseData.CourseItem item = new CourseData.CourseItem();
                    item.courseSid = jsonItem.optString("courseSid");
                    item.name = jsonItem.optString("name");
                    item.introduction = jsonItem.optString("introduction");
                    item.target = jsonItem.optString("target");
                    item.poster = jsonItem.optString("poster");
                    // A missing or non-numeric "vipType" reads as 0.
                    item.vipType = jsonItem.optInt("vipType");
                    item.courseType = jsonItem.optString("courseType");
                    // An item lacking "memberInfo" is read as an empty object.
                    JSONObject memberInfo = jsonItem.optJSONObject("memberInfo");
                    if (memberInfo == null) memberInfo = new JSONObject();
                    int member_status = memberInfo.optInt("member_status");
                    // member_status 1 or 2 counts as joined; 0, a missing key or any other value
                    // counts as not joined.
                    item.joined = member_status == 1 || member_status == 2;
                    // A missing "code" in the member info gives "".
                    item.code = memberInfo.optString("code");
                    courseList.add(item);
                }
                // The list is assigned only after every item has parsed, so a failure never leaves
                // a partial list on data.
                data.courseList = courseList;
            }
            result.code = 200;
            result.data = data;
        } catch (Exception e) {
            result.code = -1;
            result.message = "JSON Paraser error " + e.getMessage();
            Logger.getInstance().info("play-", "CourseRecommendParser parse list error! msg:" + e.getMessage());
            return result;
        }
        return result;
    }
}
