/*
 * Turns a course-list response into CourseInfo objects and returns them with code 200. It also
 * stores the same list in memory under COURSE_LIST_KEY. Only a missing or non-array data key fails
 * the parse, giving code -1 and null data with nothing cached; malformed elements are skipped one
 * at a time.
 */
package com.app.kids.learncourse.parser;

import com.app.kids.learncourse.model.CourseInfo;
import com.lib.core.CoreInitializer;
import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnCourseListParser extends JsonResponseTask {
    private static final String TAG = "LearnCourseParser";
    public static final String COURSE_LIST_KEY = "LEARN_COURSE_DATA";

    @Override
    protected EventResult<?> handResponse(JSONObject jsonObject) {
        EventResult eventResult = new EventResult<>();
        try {
            JSONArray items = jsonObject.getJSONArray("data");
            ArrayList<CourseInfo> data = parseCourses(items);
            eventResult.data = data;
            eventResult.code = 200;
            // The cache is written only after the list has been built, so a failed parse leaves
            // any earlier cached list untouched.
            CoreInitializer.getStorageManager().saveMemoryData(COURSE_LIST_KEY, eventResult.data);
        } catch (JSONException e) {
            eventResult.data = null;
            eventResult.code = -1;
            e.printStackTrace();
        }
        return eventResult;
    }

    private ArrayList<CourseInfo> parseCourses(JSONArray items) {
        ArrayList<CourseInfo> courses = new ArrayList<>();
        // A null or empty array yields an empty list, and that empty list is still returned with
        // code 200 and cached.
        if (items != null && items.length() > 0) {
            for (int i = 0; i < items.length(); i++) {
                // The try sits inside the loop, so one malformed element is dropped while the
                // elements after it are still parsed.
                try {
                    JSONObject item = items.getJSONObject(i);
                    if (item != null) {
                        CourseInfo info = new CourseInfo();
                        info.courseSid = item.optString("courseSid");
                        info.name = item.optString("name");
                        info.introduction = item.optString("introduction");
                        info.ageRegion = item.optString("ageRegion");
                        info.poster = item.optString("poster");
                        info.learningParkImage = item.optString("learningParkImage");
                        courses.add(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return courses;
    }
}
