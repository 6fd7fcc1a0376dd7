/*
 * Parses the finished-course response into in-memory caches kept by the storage manager: a course
 * list per page, a subject list and the two total counts. doTask first checks the HTTP code and
 * the body's status, then handles the optional courseData and subjectData sections independently
 * through parseCourses and parseSubjects. Each cache is a map fetched by string key and created on
 * first use, and the subjects map is shared with FinishedSubjectTask. Any exception after the
 * checks is swallowed, so the task still reports success, keeping whatever was stored before the
 * throw.
 */
package com.app.kids.history.course;

import com.app.kids.history.model.HistoryApi.CourseInfo;
import com.app.kids.history.model.HistoryApi.SubjectInfo;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已完成课程任务
 *
 */
public class FinishedCourseTask extends BaseTask {

    @Override
    public boolean doTask() {
        try {
            if (requestParams.getResponseCode() != 200) {
                return false;
            }

            // A body that is not JSON, or that has no "status", throws here into the empty catch
            // below, so the task returns true without touching any cache.
            JSONObject obj = new JSONObject(requestParams.getResponseData());
            int status = obj.getInt("status");
            if (status != 200) {
                return false;
            }

            JSONObject courseData = obj.optJSONObject("courseData");
            // pageNum reads as 0 when absent and becomes the key for the course list, so a
            // repeated page replaces the list stored earlier for that page.
            int pageNum = obj.optInt("pageNum");
            // Both totals start at 0 and are written further down in every case, so a response
            // missing one section resets that count to 0.
            int tempCourseTotalCount = 0;
            int tempSubjectTotalCount = 0;
            if (courseData != null) {
                JSONArray courseArray = courseData.optJSONArray("course_list");
                tempCourseTotalCount = courseData.optInt("totalCount");
                ArrayList<SubjectInfo> courses = parseCourses(courseArray);
                // The unchecked cast assumes this key only ever holds a map of page number to
                // list; anything else stored under it throws ClassCastException into the catch.
                Map<Integer, ArrayList<SubjectInfo>> coursesMap = (Map<Integer, ArrayList<SubjectInfo>>) CoreInitializer
                        .getStorageManager().getMemoryData("key_history_finished_course");
                if (coursesMap == null) {
                    coursesMap = new HashMap<Integer, ArrayList<SubjectInfo>>();
                    CoreInitializer.getStorageManager().saveMemoryData("key_history_finished_course",
                            coursesMap);
                }

                // Courses are stored as SubjectInfo items, one list per page.
                coursesMap.put(pageNum, courses);
            }

            JSONObject subjectData = obj.optJSONObject("subjectData");
            if (subjectData != null) {
                JSONArray subjectArray = subjectData.optJSONArray("subject_list");
                tempSubjectTotalCount = subjectData.optInt("totalCount");
                ArrayList<CourseInfo> subjects = parseSubjects(subjectArray);
                Map<Integer, ArrayList<CourseInfo>> subjectsMap = (Map<Integer, ArrayList<CourseInfo>>) CoreInitializer
                        .getStorageManager().getMemoryData("key_history_finished_course_subjects");
                if (subjectsMap == null) {
                    subjectsMap = new HashMap<Integer, ArrayList<CourseInfo>>();
                    CoreInitializer.getStorageManager().saveMemoryData("key_history_finished_course_subjects",
                            subjectsMap);
                }

                // Subjects always go under key 1 here, while FinishedSubjectTask writes into the
                // same map under the response's pageNum.
                subjectsMap.put(1, subjects);
            }

            Map<String, Integer> countsMap = (Map<String, Integer>) CoreInitializer.getStorageManager().getMemoryData(
                    "key_history_finished_course_count");
            if (countsMap == null) {
                countsMap = new HashMap<String, Integer>();
                CoreInitializer.getStorageManager().saveMemoryData("key_history_finished_course_count",
                        countsMap);
            }

            // Both counts live in one map under fixed string keys.
            countsMap.put("key_history_total_count_course", tempCourseTotalCount);
            countsMap.put("key_history_total_count_subject", tempSubjectTotalCount);

        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Builds one SubjectInfo per JSON object in the array: a null array gives an empty list,
     * entries that are not objects are skipped, and missing fields come out as empty strings from
     * optString.
     */
    private ArrayList<SubjectInfo> parseCourses(JSONArray jsonArray) {
        ArrayList<SubjectInfo> courses = new ArrayList<SubjectInfo>();
        if (jsonArray == null) {
            return courses;
        }

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);

                if (obj != null) {
                    SubjectInfo info = new SubjectInfo();

                    info.subjectId = obj.optString("courseSid");
                    info.subjectName = obj.optString("name");

                    info.coverUrl = obj.optString("poster");
                    // The banner image URL is what ends up in description.
                    info.description = obj.optString("bannerImage");

                    courses.add(info);
                }
            }
        } catch (Exception e) {
        }

        return courses;
    }

    /**
     * Turns each subject object into a CourseInfo, with ids and names crossing over:
     * courseSubjectSid fills courseId, productCode fills subjectId and markCode fills subjectName,
     * while mainSubject and totalContentCount become lessonCount and totalCount, defaulting to 0.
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

                    info.subjectId = obj.optString("productCode");
                    info.subjectName = obj.optString("markCode");

                    subjects.add(info);
                }
            }
        } catch (Exception e) {
        }

        return subjects;

    }
}
