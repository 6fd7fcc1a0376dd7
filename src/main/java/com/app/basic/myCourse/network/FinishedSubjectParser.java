/*
 * Caches one page of finished-course subjects from the response in the map under
 * "key_finished_course_subjects", the same map FinishedCourseParser fills as page 1, and saves the
 * subject total as its own memory entry. Nothing is exposed through an output, so callers read the
 * storage manager. Success needs HTTP code 200, a body "status" of 200 read with getInt, and no
 * exception.
 */
package com.app.basic.myCourse.network;

import com.app.basic.myCourse.model.CourseConstants.CourseSubject;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinishedSubjectParser extends BaseTask {
    @Override
    public boolean doTask() {
        try {
            if (requestParams.getCode() != 200) {
                return false;
            }

            JSONObject response = new JSONObject(this.requestParams.getMessage());
            final int status = response.getInt("status");
            if (status != 200) {
                return false;
            }

            // optInt gives 0 for a missing "pageNum", so such a response lands under key 0, not
            // under key 1 where FinishedCourseParser puts its subjects.
            int pageNum = response.optInt("pageNum");

            final JSONObject subjectData = response.optJSONObject("subjectData");
            // Without subjectData nothing is cached, yet true is still returned.
            if (subjectData != null) {
                final JSONArray subjectList = subjectData.optJSONArray("subject_list");
                final int totalCountSubj = subjectData.optInt("totalCount");
                final ArrayList<CourseSubject> subjects = parseSubjects(subjectList);

                Map<Integer, ArrayList<CourseSubject>> subjectsData;
                Object cacheObj = CoreInitializer.getStorageManager().getMemoryData("key_finished_course_subjects");

                if (cacheObj == null) {
                    subjectsData = new HashMap<>();
                    CoreInitializer.getStorageManager().saveMemoryData("key_finished_course_subjects", subjectsData);
                } else {
                    @SuppressWarnings("unchecked")
                    final Map<Integer, ArrayList<CourseSubject>> subData = (Map<Integer, ArrayList<CourseSubject>>) cacheObj;
                    subjectsData = subData;
                }

                // Replaces any earlier list for this page, including the one FinishedCourseParser
                // stored when pageNum is 1.
                subjectsData.put(pageNum, subjects);

                // Stored as its own entry, separate from the counts map FinishedCourseParser keeps
                // under "key_finished_course_count".
                CoreInitializer.getStorageManager().saveMemoryData("key_total_count_subject", totalCountSubj);
            }
        } catch (Exception e) {
            return false;
        }
        // Success is reported only once both status checks have passed and parsing completed
        // without an exception.
        return true;
    }

    private ArrayList<CourseSubject> parseSubjects(JSONArray array) {
        ArrayList<CourseSubject> subjectList = new ArrayList<>();
        if (array != null) {
            try {
                // Non-object elements are skipped; an exception ends the loop but keeps the
                // subjects parsed so far. This parser also reads linkValue and linkType.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsObject = array.optJSONObject(i);
                    if (jsObject != null) {
                        CourseSubject subject = new CourseSubject();
                        subject.courseSubjectSid = jsObject.optString("courseSubjectSid");
                        subject.name = jsObject.optString("name");
                        subject.poster = jsObject.optString("poster");
                        subject.mainSubject = jsObject.optInt("mainSubject");
                        subject.subjectStatus = jsObject.optInt("totalContentCount");
                        subject.markCode = jsObject.optString("markCode");
                        subject.linkValue = jsObject.optString("linkValue");
                        subject.linkType = jsObject.optInt("linkType");
                        subject.productCode = jsObject.optString("productCode");
                        subjectList.add(subject);
                    }
                }
            } catch (Exception e) {
            }
        }
        return subjectList;
    }
}
