/*
 * Parses one page of the finished-subject response and stores its CourseInfo list in the in-memory
 * map that FinishedCourseTask also fills. Only a non-200 HTTP code or body status fails the task;
 * parse errors are swallowed and the task still returns true.
 */
package com.app.kids.history.course;

import com.app.kids.history.model.HistoryApi.CourseInfo;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已完成课程专题任务
 * 
 */
public class FinishedSubjectTask extends BaseTask {

    @Override
    public boolean doTask() {
        try {
            if (requestParams.getResponseCode() != 200) {
                return false;
            }

            // Invalid JSON or a missing "status" throws into the empty catch, so the task returns
            // true and stores nothing.
            JSONObject obj = new JSONObject(requestParams.getResponseData());
            int status = obj.getInt("status");
            if (status != 200) {
                return false;
            }

            // A missing pageNum reads as 0, so such a response lands under key 0 and replaces any
            // list already there.
            int pageNum = obj.optInt("pageNum");
            JSONObject subjectData = obj.optJSONObject("subjectData");
            if (subjectData != null) {
                JSONArray subjectArray = subjectData.optJSONArray("subject_list");
                ArrayList<CourseInfo> subjects = parseSubjects(subjectArray);
                // The map is created and registered with the storage manager the first time; the
                // cast assumes nothing else is kept under this key.
                Map<Integer, ArrayList<CourseInfo>> subjectsMap = (Map<Integer, ArrayList<CourseInfo>>) CoreInitializer
                        .getStorageManager().getMemoryData("key_history_finished_course_subjects");
                if (subjectsMap == null) {
                    subjectsMap = new HashMap<Integer, ArrayList<CourseInfo>>();
                    CoreInitializer.getStorageManager().saveMemoryData("key_history_finished_course_subjects",
                            subjectsMap);
                }

                subjectsMap.put(pageNum, subjects);
            }

        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Same field mapping as FinishedCourseTask.parseSubjects: courseSubjectSid to courseId,
     * productCode to subjectId, markCode to subjectName, with missing numbers as 0. A null array
     * gives an empty list and non-object entries are skipped.
     */
    private ArrayList<CourseInfo> parseSubjects(JSONArray jsonArray) {
        ArrayList<CourseInfo> subjects = new ArrayList<CourseInfo>();
        if (jsonArray == null) {
            return subjects;
        }

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);

                if (obj != null) {
                    CourseInfo info = new CourseInfo();

                    info.courseId = obj.optString("courseSubjectSid");
                    info.courseName = obj.optString("name");

                    info.coverUrl = obj.optString("poster");
                    info.lessonCount = obj.optInt("mainSubject");

                    info.totalCount = obj.optInt("totalContentCount");
                    info.subjectName = obj.optString("markCode");
                    info.subjectId = obj.optString("productCode");

                    subjects.add(info);
                }
            }
        } catch (Exception e) {
        }

        return subjects;

    }
}
