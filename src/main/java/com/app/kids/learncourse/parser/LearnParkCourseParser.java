/*
 * Parses the learning-park course banners and caches the list under COURSE_DATA_KEY. The response
 * is accepted only when its status field equals 200. Any other status, a missing key, or any
 * exception gives code -1 with null data and no cache write.
 */
package com.app.kids.learncourse.parser;

import com.app.kids.learncourse.model.LearnParkModels;
import com.lib.core.CoreInitializer;
import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程解析类
 */
public class LearnParkCourseParser extends JsonResponseTask {
    @Override
    protected EventResult<?> handResponse(JSONObject jsonObject) {
        EventResult eventResult = new EventResult<>();
        try {
            if (jsonObject.getInt("status") == 200) {
                JSONArray items = jsonObject.getJSONArray("data");
                ArrayList<LearnParkModels.CourseBanner> data = parseCourses(items);
                eventResult.data = data;
                eventResult.code = 200;
                CoreInitializer.getStorageManager().saveMemoryData(LearnParkModels.LearnParkCacheKeys.COURSE_DATA_KEY, eventResult.data);
            } else {
                eventResult.data = null;
                eventResult.code = -1;
            }
        } catch (Exception e) {
            eventResult.data = null;
            eventResult.code = -1;
            e.printStackTrace();
        }
        return eventResult;
    }

    private ArrayList<LearnParkModels.CourseBanner> parseCourses(JSONArray items) {
        ArrayList<LearnParkModels.CourseBanner> courses = new ArrayList<>();
        if (items != null && items.length() > 0) {
            // A single try covers the whole loop, so the first element that is not an object stops
            // parsing, and the banners added before it are returned.
            try {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject objectCourse = items.getJSONObject(i);
                    if (objectCourse != null) {
                        LearnParkModels.CourseBanner courseInfo = new LearnParkModels.CourseBanner();
                        courseInfo.courseSid = objectCourse.optString("courseSid");
                        // courseSid is copied into the inherited subjectSid, so a banner used as a
                        // SubjectInfo carries the course id in its subject id field.
                        courseInfo.subjectSid = courseInfo.courseSid;
                        courseInfo.name = objectCourse.optString("name");
                        courseInfo.layoutPositionCode = objectCourse.optString("layoutPositionCode");
                        courseInfo.imageUrl = objectCourse.optString("imageUrl");
                        courses.add(courseInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return courses;
    }
}
