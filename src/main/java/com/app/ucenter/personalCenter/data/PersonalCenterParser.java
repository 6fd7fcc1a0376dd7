/*
 * Parses the personal center response into a PersonalCenterData.PersonalCenterResult and stores it
 * in memory data for the page manager to read. doTask checks the status and the data object,
 * copies the top-level fields and the optional current course, and builds the course list through
 * parseCourseList, which calls parseSubjects for each course's subjects. The two list parsers
 * swallow their own exceptions, so only errors in doTask itself make the task fail. Those failures
 * are logged through AccountMemberLog.
 */
package com.app.ucenter.personalCenter.data;

import com.lib.member.util.AccountMemberLog;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宝贝中心数据解析类
 */
public class PersonalCenterParser extends BaseTask {

    /**
     * Tag passed to AccountMemberLog for every warning this parser writes.
     */
    String TAG = "PersonalCenterParser";

    /**
     * Stores the parsed result in memory under key_personal_center_result; the page manager reads
     * it back from that key after the feedback arrives.
     */
    @Override
    public boolean doTask() {
        try {
            JSONObject dataJson = new JSONObject(requestParams.getBody());
            // getInt throws when status is missing or not numeric, which lands in the catch and
            // logs the exception instead of the status warning.
            int status = dataJson.getInt("status");
            // A non-200 status, a missing data block or anything thrown while parsing reports
            // failure.
            if (status != 200) { //接口未访问成功
                AccountMemberLog.logWarning(TAG, "parser data status:  " + status);
                return false;
            }
            // data must be a JSON object here, unlike the arrays the member parsers expect; a
            // missing or non-object value returns false.
            JSONObject data = dataJson.optJSONObject("data");
            if (null == data) {
                AccountMemberLog.logWarning(TAG, "null == dataJson ");
                return false;
            }
            PersonalCenterData.PersonalCenterResult result = new PersonalCenterData.PersonalCenterResult();
            result.userType = data.optString("userType"); //用户类型,0游客，1登录
            // Counters read with optInt parse as 0 when the key is absent, so a response without
            // them still succeeds.
            result.hasTasks = data.optInt("has_tasks"); //是否有学习任务
            result.rewardTotal = data.optInt("reward_total"); //奖励分数
            result.finishedContentsTotal = data.optInt("finished_contents_total"); //完成任务总数
            result.currentCourse = data.optString("current_course");
            // A missing course_list gives an empty list rather than null and the result is still
            // saved; the page manager then treats that empty list as an error.
            result.courseList = parseCourseList(data.optJSONArray("course_list"));
            // The current course block copies only five fields, so introduction, subjects and the
            // status code stay unset on currentCourseInfo; when the block is absent
            // currentCourseInfo is not assigned at all.
            JSONObject jsonObject = data.optJSONObject("current_course_info");
            if (jsonObject != null) {
                PersonalCenterData.CourseInfo courseInfo = new PersonalCenterData.CourseInfo();
                courseInfo.courseSid = jsonObject.optString("courseSid");
                courseInfo.name = jsonObject.optString("name");
                courseInfo.poster = jsonObject.optString("poster");
                courseInfo.suitableAge = jsonObject.optString("suitableAge");
                courseInfo.target = jsonObject.optString("target");
                result.currentCourseInfo = courseInfo;
            }
            // Saved only when every step before it succeeded; on an exception the previously
            // stored result stays in memory.
            CoreInitializer.getStorageManager().saveMemoryData("key_personal_center_result", result);
        } catch (Exception e) {
            AccountMemberLog.logWarning(TAG, "parser data exception: " + e);
            return false;
        }
        return true;
    }

    /**
     * Entries that are not objects are skipped; an exception stops the loop and returns the
     * courses read so far.
     */
    private ArrayList<PersonalCenterData.CourseInfo> parseCourseList(JSONArray courseArray) {
        ArrayList<PersonalCenterData.CourseInfo> courseList = new ArrayList<>();
        if (courseArray != null) {
            try {
                for (int i = 0; i < courseArray.length(); i++) {
                    JSONObject courseJson = courseArray.optJSONObject(i);
                    if (courseJson != null) {
                        PersonalCenterData.CourseInfo course = new PersonalCenterData.CourseInfo();
                        course.courseSid = courseJson.optString("courseSid");
                        course.name = courseJson.optString("name");
                        course.poster = courseJson.optString("poster");
                        course.suitableAge = courseJson.optString("suitableAge");
                        course.introduction = courseJson.optString("introduction");
                        course.learningTask = courseJson.optString("learningTask");
                        course.target = courseJson.optString("target");
                        course.briefIntroduction = courseJson.optString("briefIntroduction");
                        // A missing course_status_code becomes 0; the view manager ignores clicks
                        // only on -1, so a course with no code can still be opened.
                        course.courseStatusCode = courseJson.optInt("course_status_code");
                        course.courseStatusText = courseJson.optString("course_status_text");
                        // Each course gets its own subject list, empty when subjects is absent, so
                        // this field is never null after parsing.
                        course.subjects = parseSubjects(courseJson.optJSONArray("subjects"));
                        courseList.add(course);
                    }
                }
            } catch (Exception e) {

            }
        }
        return courseList;
    }

    /**
     * Same rule as the course list: non-object entries are skipped, and an exception returns the
     * partial list.
     */
    private ArrayList<PersonalCenterData.CourseSubject> parseSubjects(JSONArray subjectsArray) {
        ArrayList<PersonalCenterData.CourseSubject> subjectList = new ArrayList<>();
        if (subjectsArray != null) {
            try {
                for (int i = 0; i < subjectsArray.length(); i++) {
                    JSONObject subjectJson = subjectsArray.optJSONObject(i);
                    if (subjectJson != null) {
                        PersonalCenterData.CourseSubject subject = new PersonalCenterData.CourseSubject();
                        subject.courseSubjectSid = subjectJson.optString("courseSubjectSid");
                        subject.introduction = subjectJson.optString("introduction");
                        subject.name = subjectJson.optString("name");
                        subject.poster = subjectJson.optString("poster");
                        subject.briefIntroduction = subjectJson.optString("briefIntroduction");
                        subject.mainSubject = subjectJson.optInt("mainSubject");
                        subjectList.add(subject);
                    }
                }
            } catch (Exception e) {

            }
        }
        return subjectList;
    }

    /**
     * Returns whatever AssetJsonLoader reads from the bundled personal_center_course.json asset.
     */
    private JSONObject loadLocalCourseJson() {
        return AssetJsonLoader.readJsonAsset("personal_center_course.json");
    }
}
