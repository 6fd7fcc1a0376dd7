/*
 * Turns the reply of a finished request, read from requestParams, into a
 * PersonalCenterData.CourseRecommendResult. doTask checks the HTTP code and the JSON status, then
 * reads the age fields from the "data" object. It then calls parseCourseList on the "courseInfo"
 * array, which calls parseSubjectItems on each course's "subjectInfo" array. Both helpers build
 * fresh lists and catch their own exceptions, so a malformed array shortens a list instead of
 * failing the task. The result reaches the storage manager only when every check passes.
 */
package com.app.ucenter.parser;

import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;
import com.lib.service.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the course recommendation reply and stores it in memory under
 * "key_course_recommend_result".
 */
public class CourseRecommendParser extends BaseTask {

    /**
     * Tag shared by the log calls in doTask and in both list parsers.
     */
    private static final String TAG = "CourseRecommendParser";

    @Override
    public boolean doTask() {
        try {
            // A non-200 HTTP code, a non-200 "status" or a missing "data" object returns false and
            // stores nothing.
            if (requestParams.getCode() != 200) {
                return false;
            }
            // The message must hold a JSON object; any other text throws JSONException, which the
            // catch below turns into false.
            JSONObject jsonObject = new JSONObject(requestParams.getMessage());

            // getInt throws when "status" is absent; the catch below then logs it and the task
            // returns false.
            int status = jsonObject.getInt("status");
            if (status != 200) {
                return false;
            }
            // optJSONObject yields null both when "data" is missing and when it holds a non-object
            // value such as an array.
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject == null) {
                return false;
            }

            PersonalCenterData.CourseRecommendResult result = new PersonalCenterData.CourseRecommendResult();
            // Missing keys fall back to defaults rather than failing: optString gives "" and
            // optInt gives 0, so an absent overage reads the same as an overage of 0.
            result.age = dataObject.optString("age");
            result.ageLimit = dataObject.optString("ageLimit");
            result.overage = dataObject.optInt("overage");
            result.hasSuitableCourses = dataObject.optInt("has_suitable_courses");

            // parseCourseList never returns null, so this check only guards against later changes
            // to it.
            result.courseList = parseCourseList(dataObject.optJSONArray("courseInfo"));
            if (result.courseList == null) {
                result.courseList = new ArrayList<>();
            }

            // Saving last means any exception above leaves the previously stored result in place.
            CoreInitializer.getStorageManager().saveMemoryData("key_course_recommend_result", result);
        } catch (Exception e) {
            // Only the exception's text goes to the log, not its stack trace.
            Logger.getInstance().log(TAG, "CourseRecommendParser exception " + e);
            return false;
        }
        // Reached only after the save succeeds, so true always means a new result is in memory.
        return true;
    }

    /**
     * Non-object entries are skipped; an exception mid-loop keeps the courses parsed before it.
     */
    private ArrayList<PersonalCenterData.CourseInfo> parseCourseList(JSONArray jsonArray) {
        // Created before the null check, so a missing "courseInfo" array yields an empty list
        // rather than null.
        ArrayList<PersonalCenterData.CourseInfo> courseInfos = new ArrayList<>();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject returns null for entries that are strings, numbers or JSON
                    // null, and those entries are skipped.
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        PersonalCenterData.CourseInfo courseInfo = new PersonalCenterData.CourseInfo();

                        courseInfo.courseSid = jsonObject.optString("courseSid");
                        courseInfo.name = jsonObject.optString("name");
                        courseInfo.poster = jsonObject.optString("poster");
                        courseInfo.status = jsonObject.optInt("status");
                        courseInfo.ageRegion = jsonObject.optString("ageRegion");
                        courseInfo.introduction = jsonObject.optString("introduction");
                        courseInfo.briefIntroduction = jsonObject.optString("briefIntroduction");
                        courseInfo.learningTask = jsonObject.optString("learningTask");
                        courseInfo.target = jsonObject.optString("target");
                        courseInfo.weight = jsonObject.optInt("weight");
                        courseInfo.recCourse = jsonObject.optInt("recCourse");
                        courseInfo.productCode = jsonObject.optString("productCode");
                        courseInfo.vipType = jsonObject.optInt("vipType");
                        courseInfo.markCode = jsonObject.optString("markCode");

                        // parseSubjectItems catches its own exceptions, so a bad subject array
                        // does not end this course loop early.
                        courseInfo.subjectList = parseSubjectItems(jsonObject.optJSONArray("subjectInfo"));
                        if (courseInfo.subjectList == null) {
                            courseInfo.subjectList = new ArrayList<>();
                        }

                        // Added only after its subject list is set, so every course in the list
                        // has a non-null subjectList.
                        courseInfos.add(courseInfo);

                    }

                }
            } catch (Exception e) {
                Logger.getInstance().log(TAG, "parse courseList exception " + e);
            }
        }
        return courseInfos;
    }

    /**
     * Same rules as parseCourseList: null gives an empty list, non-object entries are skipped.
     */
    private ArrayList<PersonalCenterData.CourseSubject> parseSubjectItems(JSONArray jsonArray) {
        ArrayList<PersonalCenterData.CourseSubject> courseSubjects = new ArrayList<>();
        if (jsonArray != null) {

            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {

                        PersonalCenterData.CourseSubject courseSubject = new PersonalCenterData.CourseSubject();

                        // Same fallbacks as the course fields: a missing string becomes "" and a
                        // missing number becomes 0.
                        courseSubject.courseSubjectSid = jsonObject.optString("courseSubjectSid");
                        courseSubject.introduction = jsonObject.optString("introduction");
                        courseSubject.name = jsonObject.optString("name");
                        courseSubject.poster = jsonObject.optString("poster");
                        courseSubject.mainSubject = jsonObject.optInt("mainSubject");
                        courseSubject.status = jsonObject.optInt("status");
                        courseSubject.weight = jsonObject.optInt("weight");

                        courseSubjects.add(courseSubject);
                    }
                }

            } catch (Exception e) {
                // Subjects added before the exception stay in the returned list; entries after the
                // failing one are dropped.
                Logger.getInstance().log(TAG, "parse course SubjectItems exception " + e);
            }

        }

        return courseSubjects;
    }
}
