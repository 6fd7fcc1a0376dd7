/*
 * Maps a course status JSON response to a CourseStatus, reading reward and completion flags from
 * the top level of the response. Only the first entry of "questions" becomes the reward detail,
 * and the code is always 200.
 */
package com.hm.playsdk.parser;

import com.hm.playsdk.model.CourseStatus;
import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionStatusParser extends JsonResponseTask{
    @Override
    protected EventResult<?> handResponse(JSONObject response) {
        EventResult<CourseStatus> eventResult = new EventResult<>();

        CourseStatus info = new CourseStatus();

        // Several fields take other keys' values: completed comes from "hasRewards", hasContent
        // from "has_que" and progress from "addedRewards".
        info.completed = response.optBoolean("hasRewards");
        info.hasQuestions = response.optBoolean("has_questions");
        info.hasContent = response.optBoolean("has_que");
        info.contentRewards = response.optInt("content_rewards");
        info.progress = response.optInt("addedRewards");
        info.hasTaskDone = response.optBoolean("hasTaskDone");
        info.hasCourseDone = response.optBoolean("hasCourseDone");
        // already_rec is an integer flag, and only the value 1 counts as true.
        info.alreadyRec = 1 == response.optInt("already_rec");

        JSONArray itemArray = response.optJSONArray("questions");
        // When "questions" is missing or empty, rewardDetail keeps its default value. Otherwise
        // only index 0 is read, and its qid becomes the title.
        if (itemArray != null && itemArray.length() > 0) {

            //当前只有一个
            JSONObject obj = itemArray.optJSONObject(0);
            CourseStatus.RewardDetail rewardDetail = new CourseStatus.RewardDetail();
            rewardDetail.title = obj.optString("qid");
            rewardDetail.count = obj.optInt("rewards");
            info.rewardDetail = rewardDetail;
        }
        eventResult.code = 200;
        eventResult.data = info;
        return eventResult;
    }
}
