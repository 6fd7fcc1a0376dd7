/*
 * Parses a finished-courses response into per-page course lists, a subject list and two totals,
 * all held in in-memory maps through the storage manager rather than an output field. The order
 * is: HTTP code and body status must both be 200, then courseData is cached by page number under
 * "key_finished_course", then a course total of zero stops the work. After that, subjectData is
 * cached as page 1 under "key_finished_course_subjects", a map FinishedSubjectParser also writes,
 * and finally the totals go into "key_finished_course_count". Each map is created and registered
 * on first use, then changed in place.
 */
package com.app.basic.myCourse.network;

import com.app.basic.myCourse.model.CourseConstants.Course;
import com.app.basic.myCourse.model.CourseConstants.CourseSubject;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinishedCourseParser extends BaseTask {
    @Override
    public boolean doTask() {
        try {

            if (requestParams.getCode() != 200) {
                return false;
            }

            // The local JSON is parsed from this.requestParams, which holds the raw HTTP
            // response.
            JSONObject response = new JSONObject(this.requestParams.getMessage());
            // getInt, unlike the optInt calls after it, throws when "status" is missing or not
            // numeric; the catch then reports false.
            final int status = response.getInt("status");
            if (status != 200) {
                return false;
            }

            int totalCountCourse = 0;
            // The default of 1 only holds when courseData is absent, since otherwise pageNum is
            // read with optInt, which gives 0 when the key is missing.
            int pageNum = 1;
            int totalCountSubj = 0;

            final JSONObject courseData = response.optJSONObject("courseData");
            if (courseData != null) {
                // The page number is read from the top-level response, not from inside courseData.
                pageNum = response.optInt("pageNum");
                totalCountCourse = courseData.optInt("totalCount");
                final JSONArray courseList = courseData.optJSONArray("course_list");
                final ArrayList<Course> courses = parseCourses(courseList);

                Map<Integer, ArrayList<Course>> courseListData;
                Object cacheObj = CoreInitializer.getStorageManager().getMemoryData("key_finished_course");
                if (cacheObj == null) {
                    courseListData = new HashMap<>();
                    CoreInitializer.getStorageManager().saveMemoryData("key_finished_course", courseListData);
                } else {
                    @SuppressWarnings("unchecked")
                    final Map<Integer, ArrayList<Course>> temp = (Map<Integer, ArrayList<Course>>) cacheObj;
                    courseListData = temp;
                }
                // A later response for the same page replaces the earlier list; other pages are
                // kept.
                courseListData.put(pageNum, courses);
            }

            // Reached after the course page has been cached, so a response with courseData but a
            // totalCount of 0 leaves that page in the map, skips subjects and counts, and returns
            // false; a response without courseData also stops here because the total stays 0.
            if (totalCountCourse == 0) {
                return false;
            }

            final JSONObject subjectData = response.optJSONObject("subjectData");
            if (subjectData != null) {
                // Stays 0 when subjectData is absent, and that 0 is still written to the counts
                // map below.
                totalCountSubj = subjectData.optInt("totalCount");
                final JSONArray subjectList = subjectData.optJSONArray("subject_list");
                final ArrayList<CourseSubject> subjects = parseSubjects(subjectList);

                Map<Integer, ArrayList<CourseSubject>> subjectsData;
                Object cacheObj = CoreInitializer.getStorageManager().getMemoryData("key_finished_course_subjects");
                if (cacheObj == null) {
                    subjectsData = new HashMap<>();
                    CoreInitializer.getStorageManager().saveMemoryData("key_finished_course_subjects", subjectsData);
                } else {
                    @SuppressWarnings("unchecked")
                    final Map<Integer, ArrayList<CourseSubject>> subjectData2 = (Map<Integer, ArrayList<CourseSubject>>) cacheObj;
                    subjectsData = subjectData2;
                }
                // subjects are always stored as the first page
                subjectsData.put(1, subjects);
            }

            // Counts are kept in a map keyed by "key_total_count_course" and
            // "key_total_count_subject"; FinishedSubjectParser writes its subject total under that
            // same name as a separate memory entry, so the two are different stores.
            Map<String, Integer> countsMap;

            Object cacheObj = CoreInitializer.getStorageManager().getMemoryData("key_finished_course_count");
            if (cacheObj == null) {
                countsMap = new HashMap<>();
                CoreInitializer.getStorageManager().saveMemoryData("key_finished_course_count", countsMap);
            } else {
                final Map<String, Integer> countsMap2 = (Map<String, Integer>) cacheObj;
                countsMap = countsMap2;
            }

            countsMap.put("key_total_count_course", totalCountCourse);
            countsMap.put("key_total_count_subject", totalCountSubj);
        } catch (Exception e) {
            return false;
        }
        // Exceptions after the early checks report failure, though some caches may already be
        // partly updated.
        return true;
    }

    /**
     * Elements that are not objects are skipped; an exception ends the loop and keeps the courses
     * parsed so far.
     */
    private ArrayList<Course> parseCourses(JSONArray list) {
        ArrayList<Course> courses = new ArrayList<>();
        if (list != null) {
            try {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject jsObject = list.optJSONObject(i);
                    if (jsObject != null) {
                        Course course = new Course();
                        course.courseSid = jsObject.optString("courseSid");
                        course.name = jsObject.optString("name");
                        course.poster = jsObject.optString("poster");
                        course.bannerImage = jsObject.optString("bannerImage");
                        course.markCode = jsObject.optString("markCode");
                        courses.add(course);
                    }
                }
            } catch (Exception e) {
            }
        }
        return courses;
    }

    private ArrayList<CourseSubject> parseSubjects(JSONArray array) {
        ArrayList<CourseSubject> subjectList = new ArrayList<>();
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsObject = array.optJSONObject(i);
                    if (jsObject != null) {
                        CourseSubject subject = new CourseSubject();
                        subject.courseSubjectSid = jsObject.optString("courseSubjectSid");
                        subject.name = jsObject.optString("name");
                        subject.poster = jsObject.optString("poster");
                        subject.mainSubject = jsObject.optInt("mainSubject");
                        // "totalContentCount" is stored in subjectStatus; unlike
                        // FinishedSubjectParser, link fields are not read here.
                        subject.subjectStatus = jsObject.optInt("totalContentCount");
                        subject.markCode = jsObject.optString("markCode");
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
