/*
 * Turns a question-detail JSON response into a QuestionDetail wrapped in a result with code 200.
 * It reads the question id from "data", builds one AnswerItem per entry of
 * "data.question.answers", and then copies the question's own fields into the body. Leaf values
 * are read with optString/optInt, so an absent key becomes "" or 0. The "data", "question" and
 * "answers" nodes are used without null checks, so the response must contain all three.
 */
package com.hm.playsdk.parser;

import com.hm.playsdk.model.QuestionDetail;
import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionDetailParser extends JsonResponseTask{
    @Override
    protected EventResult<?> handResponse(JSONObject response) {
        // The code is always set to 200 here; no field of the response is checked for an error
        // status.
        EventResult<QuestionDetail> result = new EventResult<>();

        JSONObject data = response.optJSONObject("data");

        QuestionDetail questionDetail = new QuestionDetail();
        questionDetail.qid = data.optString("qid");//这个就是题目的ID

        //答案选项 与问题 是分开解析的
        questionDetail.body = new QuestionDetail.QuestionBody();

        JSONObject question = data.optJSONObject("question");
        // The answers list is created before the loop, so a question whose "answers" array is
        // empty still gets a non-null, empty list.
        questionDetail.body.answers = new ArrayList<>();
        JSONArray answers = question.optJSONArray("answers");
        int length = answers.length();
        // Answer items keep the server order, and that order is the order in which
        // QuestionImageDownloadTask later queues their images and audio.
        for(int i=0;i<length;i++){
            JSONObject adata = answers.optJSONObject(i);
            QuestionDetail.QuestionBody.AnswerItem answerItem = new QuestionDetail.QuestionBody.AnswerItem();

            answerItem.audioUrl = adata.optString("audioUrl");
            answerItem.imgUrl = adata.optString("imgUrl");
            answerItem.code = adata.optString("code");
            answerItem.createTimeStr = adata.optString("createTimeStr");
            // Numeric ids are read with optInt, so a missing or non-numeric "id" gives 0 rather
            // than failing the parse.
            answerItem.id = adata.optInt("id");
            answerItem.invalidTimeStr = adata.optString("invalidTimeStr");
            answerItem.key = adata.optString("key");
            answerItem.operatorId = adata.optInt("operatorId");
            answerItem.status = adata.optInt("status");
            answerItem.title = adata.optString("title");
            answerItem.updateTimeStr = adata.optString("updateTimeStr");
            answerItem.validTimeStr = adata.optString("validTimeStr");
            answerItem.videoUrl = adata.optString("videoUrl");

            questionDetail.body.answers.add(answerItem);
        }
        //问题的信息
        questionDetail.body.audioUrl = question.optString("audioUrl");
        // The question fields below fill the same body object that holds the answers, so body
        // carries both the question and its options.
        questionDetail.body.award = question.optInt("award");
        questionDetail.body.backgroundGif = question.optString("backgroundGif");
        questionDetail.body.backgroundImage = question.optString("backgroundImage");
        questionDetail.body.code = question.optString("code");
        questionDetail.body.createTimeStr = question.optString("createTimeStr");
        questionDetail.body.id = question.optInt("id");
        questionDetail.body.imgUrl = question.optString("imgUrl");
        questionDetail.body.invalidTimeStr = question.optString("invalidTimeStr");
        questionDetail.body.operatorId = question.optInt("operatorId");
        questionDetail.body.publishTime = question.optString("publishTime");
        questionDetail.body.qid = question.optString("qid");
        questionDetail.body.rightAnswer = question.optString("rightAnswer");
        questionDetail.body.status = question.optInt("status");
        questionDetail.body.title = question.optString("title");
        questionDetail.body.type = question.optInt("type");
        questionDetail.body.validTimeStr = question.optString("validTimeStr");
        questionDetail.body.videoUrl = question.optString("videoUrl");
        questionDetail.body.weight = question.optInt("weight");
        questionDetail.body.answerShowType = question.optInt("answerShowType");//0:图片 1：文字 2:文字+图片
        questionDetail.body.questionShowType = question.optInt("questionShowType");//0,图片-图片+音频 1.口语 2.图片-文字+音频
        // bindQuestionDetail binds only stages 1 to 9; mode picks the practice layout, layoutType its title views
        questionDetail.body.stage = question.optInt("stage");
        questionDetail.body.mode = question.optInt("mode");
        questionDetail.body.layoutType = question.optInt("layoutType");

        // Reaching this line means parsing succeeded; a missing node fails earlier with an
        // exception instead of returning another code.
        result.code = 200;
        result.data = questionDetail;

        return result;
    }
}
