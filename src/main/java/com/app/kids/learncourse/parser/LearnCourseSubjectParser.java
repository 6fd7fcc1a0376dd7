/*
 * Parses a course's subjects, each with its content tags, and returns them with code 200. It
 * caches the subject list under SUBJECT_DATA_KEY and the response's courseName under
 * TITLE_DATA_KEY. A missing data array fails the whole parse with code -1, and neither cache entry
 * is written.
 */
package com.app.kids.learncourse.parser;

import com.app.kids.learncourse.model.ContentTag;
import com.app.kids.learncourse.model.SubjectInfo;
import com.lib.core.CoreInitializer;
import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnCourseSubjectParser extends JsonResponseTask {
    public static final String SUBJECT_DATA_KEY = "LEARN_COURSE_SUBJECT_DATA";
    public static final String TITLE_DATA_KEY = "LEARN_COURSE_TITLE_DATA";

    @Override
    protected EventResult<?> handResponse(JSONObject jsonObject) {
        EventResult eventResult = new EventResult<>();
        try {
            JSONArray items = jsonObject.getJSONArray("data");
            ArrayList<SubjectInfo> subjectData = parseSubjects(items);
            eventResult.data = subjectData;
            eventResult.code = 200;
            CoreInitializer.getStorageManager().saveMemoryData(SUBJECT_DATA_KEY, subjectData);
            // optString gives an empty string when courseName is missing, so in that case the
            // title cache is overwritten with "" rather than kept.
            CoreInitializer.getStorageManager().saveMemoryData(TITLE_DATA_KEY, jsonObject.optString("courseName"));
        } catch (JSONException e) {
            eventResult.data = null;
            eventResult.code = -1;
            e.printStackTrace();
        }

        return eventResult;
    }

    private ArrayList<SubjectInfo> parseSubjects(JSONArray items) {
        ArrayList<SubjectInfo> subjects = new ArrayList<>();
        if (items != null && items.length() > 0) {
            // Here the try wraps the whole loop, unlike in parseTags. A subject that lacks
            // contentTags, or an element that is not an object, ends parsing at that point, and
            // only the subjects before it are kept. For example, if the third of five subjects has
            // no contentTags, two subjects are returned.
            try {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject objectSubject = items.getJSONObject(i);
                    if (objectSubject != null) {
                        SubjectInfo subjectInfo = new SubjectInfo();
                        subjectInfo.briefIntroduction = objectSubject.optString("briefIntroduction");
                        subjectInfo.name = objectSubject.optString("name");
                        subjectInfo.subjectSid = objectSubject.optString("subjectSid");
                        // getJSONArray is used rather than optJSONArray, so every subject must
                        // carry a contentTags array.
                        JSONArray contentTags = objectSubject.getJSONArray("contentTags");
                        subjectInfo.tags = parseTags(contentTags);
                        subjects.add(subjectInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return subjects;
    }

    private ArrayList<ContentTag> parseTags(JSONArray contentTags) {
        ArrayList<ContentTag> tags = new ArrayList<>();
        // The try sits inside this loop, so one malformed tag is dropped while the other tags are
        // kept. A missing fullName or name becomes "".
        if (contentTags != null && contentTags.length() > 0) {
            for (int i = 0; i < contentTags.length(); i++) {
                try {
                    JSONObject objectTag = contentTags.getJSONObject(i);
                    if (objectTag != null) {
                        ContentTag contentTag = new ContentTag();
                        contentTag.fullName = objectTag.optString("fullName");
                        contentTag.name = objectTag.optString("name");
                        tags.add(contentTag);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return tags;
    }
}
