/*
 * Turns a today-task JSON response into a LearningRecord. handResponse calls parseTodayTask, which
 * reads the top-level fields and then each entry of the subjects array. It hands each entry's
 * content_list to parseContentList to build that entry's question items. When parsing returns, the
 * record is put in memory storage under TODAY_TASK_DATA_KEY. checkCode widens which server codes
 * count as success before the base class judges the rest.
 */
package com.hm.playsdk.parser;

import com.hm.playsdk.model.LearningRecord;
import com.lib.core.CoreInitializer;
import com.lib.request.JsonResponseTask;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayTaskParser extends JsonResponseTask {
	/**
	 * Memory storage key under which handResponse keeps the parsed record; readers must use this
	 * same key.
	 */
	public static final String TODAY_TASK_DATA_KEY = "TODAY_TASK_DATA";
	private static final String LOG_TAG = "TodayTaskParser";

	@Override
	protected EventResult<?> handResponse(final JSONObject json) {
		EventResult<LearningRecord> result = new EventResult<>();
		try {
			// Any exception from parsing, including the JSONException raised when subjects is
			// missing, ends in the catch with code -1 and null data, and nothing is stored.
			result.data = parseTodayTask(json);
			result.code = 200;
			// Reached whenever parsing returns. A response with no data object returns null, so
			// null is stored and code stays 200.
			CoreInitializer.getStorageManager().saveMemoryData(TODAY_TASK_DATA_KEY, result.data);
			Logger.getLogService().log(LOG_TAG, "parse success");
		} catch (Exception e) {
			e.printStackTrace();
			result.data = null;
			result.code = -1;
			Logger.getLogService().log(LOG_TAG, "parse failed");
		}
		return result;
	}

	public LearningRecord parseTodayTask(final JSONObject peripheral) throws JSONException {
		LearningRecord o = new LearningRecord();
		// score comes from the top-level timeStamp and is read before the data check. The opt
		// readers give 0 or an empty string for missing keys instead of throwing.
		o.score = peripheral.optInt("timeStamp");
		JSONObject body = peripheral.optJSONObject("data");
		if (body == null)
			return null;
		o.courseSid = body.optString("courseSid");
		o.courseSubjectSid = body.optString("name");
		o.linkValue = body.optString("poster");
		o.durationTotal = body.optInt("spentDay");
		o.contentStatus = body.optInt("today_rewards");
		o.contentsCount = body.optInt("total_process");
		o.unitCount = body.optInt("learningTask");
		o.unitName = body.optString("target");
		o.unitId = body.optString("briefIntroduction");
		o.questionCount = body.optInt("vipType");
		o.lastLink = body.optString("productCode");
		o.lastIndex = body.optInt("courseType");

		// Unlike the opt calls above, getJSONArray throws JSONException when subjects is absent or
		// not an array, which sends handResponse to its failure branch.
		JSONArray array = body.getJSONArray("subjects");
		if (array == null || array.length() <= 0)
			return o;
		o.units = new ArrayList<>();
		for (int i = 0; i < array.length(); ++i) {
			JSONObject jo = array.optJSONObject(i);
			// Non-object entries are skipped, so units can hold fewer items than the array.
			if (jo == null)
				continue;
			LearningRecord.UnitItem item = new LearningRecord.UnitItem();
			item.questions = parseContentList(jo.optJSONArray("content_list"));
			item.id = jo.optString("courseSubjectSid");
			item.score = jo.optString("name");
			item.name = jo.optString("poster");
			item.total = jo.optInt("subject_process");
			item.index = jo.optInt("mainSubject");
			item.cover = jo.optString("productCode");
			item.desc = jo.optString("markCode");
			o.units.add(item);
		}
		return o;
	}

	/**
	 * Flattens the contents array of every content_list entry into one list, in order. For
	 * example, two entries with 2 and 3 contents give 5 items. Returns null, not an empty list,
	 * when content_list is missing or empty.
	 */
	private List<LearningRecord.QuestionItem> parseContentList(JSONArray array) {
		if (array == null || array.length() <= 0)
			return null;
		List<LearningRecord.QuestionItem> list = new ArrayList<>();
		for (int i = 0; i < array.length(); ++i) {
			JSONObject jo = array.optJSONObject(i);
			if (jo == null)
				continue;
			JSONArray ja = jo.optJSONArray("contents");
			for (int j = 0; j < ja.length(); ++j) {
				jo = ja.optJSONObject(j);
				LearningRecord.QuestionItem item = new LearningRecord.QuestionItem();
				item.id = jo.optString("sid");
				item.name = jo.optString("linkType");
				item.type = jo.optString("flag_ori");
				item.answer = jo.optString("flag");
				item.score = jo.optInt("status");
				item.hint = jo.optString("title");
				item.link = jo.optString("imgUrl");
				list.add(item);
			}
		}
		return list;
	}

	// The server's code 2400 counts as success.
	@Override
	public int checkCode(int code, JSONObject object) {
		if (2400 == code)
			return 200;
		return super.checkCode(code, object);
	}
}
