/*
 * Parses one course's subjects from data.subjects, requiring status 200 and a courseSid, and
 * returns them with code 200. It stores them in a memory map keyed by courseSid under
 * COURSE_SUBJECT_LIST_KEY, so each course's subjects are cached separately. A non-200 status or
 * any exception gives code -1 with null data and leaves the cache unchanged.
 */
package com.app.kids.learncourse.parser;

import com.app.kids.learncourse.model.LearnParkModels;
import com.lib.core.CoreInitializer;
import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnParkSubjectParser extends JsonResponseTask {

    @Override
    protected EventResult<?> handResponse(JSONObject jsonObject) {
        EventResult eventResult = new EventResult<>();
        try {
            if (jsonObject.getInt("status") == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray items = data.getJSONArray("subjects");
                // getString is used here, so a response without courseSid fails the whole parse
                // rather than caching under an empty key.
                String courseSid = data.getString("courseSid");
                ArrayList<LearnParkModels.SubjectItem> subjectData = parseSubjects(items);
                eventResult.data = subjectData;
                eventResult.code = 200;
                //缓存一下
                Map<String, ArrayList<LearnParkModels.SubjectItem>> mapSubjectCaches =
                        (Map<String, ArrayList<LearnParkModels.SubjectItem>>) CoreInitializer.getStorageManager().getMemoryData(LearnParkModels.LearnParkCacheKeys.COURSE_SUBJECT_LIST_KEY);
                if (mapSubjectCaches == null) {
                    mapSubjectCaches = new HashMap<>();
                }
                // A later response for the same courseSid replaces that course's cached list.
                mapSubjectCaches.put(courseSid, subjectData);
                CoreInitializer.getStorageManager().saveMemoryData(LearnParkModels.LearnParkCacheKeys.COURSE_SUBJECT_LIST_KEY, mapSubjectCaches);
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

    private ArrayList<LearnParkModels.SubjectItem> parseSubjects(JSONArray items) {
        ArrayList<LearnParkModels.SubjectItem> subjects = new ArrayList<>();
        if (items != null && items.length() > 0) {
            // One try covers the loop, so a JSONException from a non-object element stops parsing,
            // and the subjects before it are returned.
            try {
                JSONObject objectSubject = null;
                for (int i = 0; i < items.length(); i++) {
                    objectSubject = items.getJSONObject(i);
                    if (objectSubject != null) {
                        LearnParkModels.SubjectItem subjectInfo = new LearnParkModels.SubjectItem();
                        subjectInfo.subjectName = objectSubject.optString("courseSubjectName");
                        // The subject name and sid are copied into the inherited ContentTag name
                        // and fullName, so those fields hold them too.
                        subjectInfo.name = subjectInfo.subjectName;

                        subjectInfo.subjectSid = objectSubject.optString("courseSubjectSid");
                        subjectInfo.fullName = subjectInfo.subjectSid;

                        // Only the first ageRegion entry is read, and with no array or an empty
                        // one, ageBegin and ageEnd stay 0. For example,
                        // [{begin:3,end:6},{begin:7,end:9}] gives 3 and 6.
                        JSONArray array = objectSubject.optJSONArray("ageRegion");
                        JSONObject ageObject = null;
                        if (array != null && array.length() > 0) {
                            ageObject = array.optJSONObject(0);
                            // If the first ageRegion entry is not an object, optJSONObject returns
                            // null and the call here throws a NullPointerException. That exception
                            // is not a JSONException, so it passes the local catch, and
                            // handResponse's catch of Exception turns the whole response into code
                            // -1.
                            subjectInfo.ageBegin = ageObject.optInt("begin");
                            subjectInfo.ageEnd = ageObject.optInt("end");
                        }
                        subjects.add(subjectInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return subjects;
    }
}
