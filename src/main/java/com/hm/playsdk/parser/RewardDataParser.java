/*
 * Parses the learning-reward JSON into a CourseInfo and caches the result in memory storage under
 * REWARD_DATA_KEY. parseRewardData reads the course totals and hands "learn_history" to
 * parseHistory. parseHistory builds one Section per day from its "new" and "review" subjects and
 * its "questions" entry. fillChapters then flattens all sections into one lessons list, with a
 * header entry per section, plus a Chapter index into that list. Any JSONException from a required
 * key leaves the result with data null and code -1.
 */
package com.hm.playsdk.parser;

import com.hm.playsdk.model.CourseInfo;
import com.lib.core.CoreInitializer;
import com.lib.request.JsonResponseTask;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardDataParser extends JsonResponseTask {
    private final static String TAG = "RewardParser";
    public static final String REWARD_DATA_KEY = "KIDS_REWARD_DATA";

    /**
     * Returns true for a missing object or any status other than 200, so only a response with
     * status 200 yields false.
     */
    @Override
    protected boolean checkJsonStatus(final JSONObject jsonObject) {
        // server: status字段(200)
        return jsonObject == null || jsonObject.optInt("status") != 200;
    }

    @Override
    protected EventResult<?> handResponse(final JSONObject jsonObject) {
        EventResult<CourseInfo> result = new EventResult<>();
        try {
            result.data = fillChapters(parseRewardData(jsonObject));
            result.code = 200;
            // Only fully parsed data is cached. The catch branch leaves any earlier cached value
            // under this key in place.
            CoreInitializer.getStorageManager().saveMemoryData(REWARD_DATA_KEY, result.data);
            Logger.getInstance().info(TAG, "奖励页面：数据解析成功！！！");
        } catch (Exception e) {
            e.printStackTrace();
            result.data = null;
            result.code = -1;
            Logger.getInstance().info(TAG, "奖励页面：数据解析失败！！！");
        }
        return result;
    }

    // 填充所有的章节信息
    private CourseInfo fillChapters(final CourseInfo data) {
        if (data == null) {
            return null;
        }
        List<CourseInfo.Section> sections = data.sections;
        if (sections == null || sections.size() <= 0) {
            return data;
        }
        // 所有课时列表
        data.chapters = new ArrayList<>();
        data.lessons = new ArrayList<>();
        int total = 0;
        int chapterSize = sections.size();
        for (int i = 0; i < chapterSize; i++) {
            // 当前课程下所有课时
            CourseInfo.Section section = sections.get(i);
            List<CourseInfo.Lesson> lessons = section.lessons;
            // 添加章节标题到课程列表中
            CourseInfo.Lesson firstLesson = new CourseInfo.Lesson();
            firstLesson.locked = true;
            firstLesson.cover = section.name;
            firstLesson.duration = section.index;
            // This modifies section.lessons itself, so each section's list also begins with its
            // header lesson afterwards.
            lessons.add(0, firstLesson);
            // 添加所有课时
            data.lessons.addAll(lessons);
            // 当前章节信息
            CourseInfo.Chapter chapter = new CourseInfo.Chapter();
            chapter.index = total;
            chapter.done = total + 1;
            total += lessons.size();
            chapter.total = total - 1;
            chapter.name = section.name;
            data.chapters.add(chapter);
        }
        return data;
    }

    /**
     * getInt and getJSONArray throw when "spent_time_total", "finished_contents_total",
     * "process_percent_total", "reward_total" or "learn_history" is missing, and handResponse
     * turns that into code -1. A missing "data" object instead returns a CourseInfo with only id
     * set.
     */
    private CourseInfo parseRewardData(final JSONObject rootJson) throws JSONException {
        CourseInfo data = new CourseInfo();
        // The response timestamp is stored in id, and the totals below are kept in the generic
        // order/total/done/status fields.
        data.id = rootJson.optInt("timeStamp");
        JSONObject dataJson = rootJson.optJSONObject("data");
        if (dataJson == null) {
            return data;
        }
        data.title = dataJson.optString("courseSid");
        data.order = dataJson.getInt("spent_time_total");            // 完成学习时间
        data.total = dataJson.getInt("finished_contents_total");    // 完成课程数量
        data.done = dataJson.getInt("process_percent_total");        // 完成的课程数和所有课程百分比
        data.status = dataJson.getInt("reward_total");               // 获取的奖励数量
        data.cover = dataJson.optString("name");
        // 课程封面图片
        data.subtitle = dataJson.optString("poster");
        // 解析所有的时间线节点
        data.sections = parseHistory(dataJson.getJSONArray("learn_history"));
        return data;
    }

    /**
     * Makes one Section per history entry, with the date as its name and today's rewards as its
     * index. The lessons are added in the order new, review, then the question entry, and each
     * lesson's progress is set to that day's "which_day". A day with no lessons of any kind is
     * dropped, and an empty or missing array gives null.
     */
    private List<CourseInfo.Section> parseHistory(final JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }
        List<CourseInfo.Section> data = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            if (json == null) {
                continue;
            }
            CourseInfo.Section sectionData = new CourseInfo.Section();
            // 解析当前时间线信息
            int weekend = json.optInt("which_day");
            sectionData.name = json.optString("date");
            sectionData.index = json.optInt("today_rewards");
            sectionData.lessons = new ArrayList<>();
            // 解析新授内容
            JSONArray newClassList = json.optJSONArray("new");
            List<CourseInfo.Lesson> newClassLessons = parseSubjects(newClassList, "new");
            if (newClassLessons != null && newClassLessons.size() > 0) {
                for (CourseInfo.Lesson lesson : newClassLessons) {
                    lesson.progress = weekend;
                }
                sectionData.lessons.addAll(newClassLessons);
            }
            // 解析复习内容
            JSONArray reviewClassList = json.optJSONArray("review");
            List<CourseInfo.Lesson> reviewClassLessons = parseSubjects(reviewClassList, "review");
            if (reviewClassLessons != null && reviewClassLessons.size() > 0) {
                for (CourseInfo.Lesson lesson : reviewClassLessons) {
                    lesson.progress = weekend;
                }
                sectionData.lessons.addAll(reviewClassLessons);
            }
            // 解析题目
            JSONObject qaJson = json.optJSONObject("questions");
            CourseInfo.Lesson qaLesson = parseQuestionSubject(qaJson, "questions");
            if (qaLesson != null) {
                qaLesson.progress = weekend;
                sectionData.lessons.add(qaLesson);
            }
            if ((newClassLessons != null && newClassLessons.size() > 0) ||
                    (reviewClassLessons != null && reviewClassLessons.size() > 0) ||
                    qaLesson != null) {
                data.add(sectionData);
            }
        }
        return data;
    }

    /**
     * Each subject object becomes a Lesson tagged with id ("new" or "review"). Entries that are
     * not objects are skipped. A subject with no "undone_list" keeps its resources unset.
     */
    private List<CourseInfo.Lesson> parseSubjects(final JSONArray jsonArray, final String id) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }
        List<CourseInfo.Lesson> lessons = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            if (json == null) {
                continue;
            }
            // 所有课程内容详情信息
            CourseInfo.Lesson lessonData = new CourseInfo.Lesson();
            lessonData.id = id;
            lessonData.title = json.optString("courseSubjectSid");
            lessonData.cover = json.optString("name");
            lessonData.order = json.optInt("mainSubject");
            lessonData.status = json.optInt("has_finished");
            lessonData.finished = json.optBoolean("done");
            lessonData.duration = json.optInt("rewards");
            JSONArray subJsonArray = json.optJSONArray("undone_list");
            if (subJsonArray == null || subJsonArray.length() <= 0) {
                lessons.add(lessonData);
                continue;
            }
            // 解析课时列表资源信息
            List<CourseInfo.Resource> playlists = new ArrayList<>();
            for (int pos = 0; pos < subJsonArray.length(); pos++) {
                JSONObject subJson = subJsonArray.optJSONObject(pos);
                // Resource fields are filled from these keys as written: size holds "imgUrl", name
                // holds "linkType" and url holds "title".
                CourseInfo.Resource playInfo = new CourseInfo.Resource();
                playInfo.type = subJson.optString("contentType");
                playInfo.size = subJson.optString("imgUrl");
                playInfo.name = subJson.optString("linkType");
                playInfo.id = subJson.optString("sid");
                playInfo.url = subJson.optString("title");
                playlists.add(playInfo);
            }
            lessonData.resources = playlists;
            lessons.add(lessonData);
        }
        return lessons;
    }

    /**
     * Applies the same mapping as parseSubjects to the single "questions" object, and tags the
     * lesson with the given id. A missing object gives null, so that day adds no question lesson.
     */
    private CourseInfo.Lesson parseQuestionSubject(final JSONObject json, final String id) {
        if (json == null) {
            return null;
        }
        // 所有课程内容详情信息
        CourseInfo.Lesson lessonData = new CourseInfo.Lesson();
        lessonData.id = id;
        lessonData.title = json.optString("courseSubjectSid");
        lessonData.cover = json.optString("name");
        lessonData.order = json.optInt("mainSubject");
        lessonData.status = json.optInt("has_finished");
        lessonData.finished = json.optBoolean("done");
        lessonData.duration = json.optInt("rewards");
        JSONArray subJsonArray = json.optJSONArray("undone_list");
        if (subJsonArray == null || subJsonArray.length() <= 0) {
            return lessonData;
        }
        // 解析课时列表资源信息
        List<CourseInfo.Resource> playlists = new ArrayList<>();
        for (int pos = 0; pos < subJsonArray.length(); pos++) {
            JSONObject subJson = subJsonArray.optJSONObject(pos);
            CourseInfo.Resource playInfo = new CourseInfo.Resource();
            playInfo.type = subJson.optString("contentType");
            playInfo.size = subJson.optString("imgUrl");
            playInfo.name = subJson.optString("linkType");
            playInfo.id = subJson.optString("sid");
            playInfo.url = subJson.optString("title");
            playlists.add(playInfo);
        }
        lessonData.resources = playlists;
        return lessonData;
    }
}
