/*
 * Interprets the JSON reply to a watch-history request, with the parse chosen by the task type
 * given to the constructor. The add, delete and delete-all replies succeed only when "status" is
 * exactly 200. The fetch reply turns each "data" item into a HistoryRecord tagged with
 * getParserName(), writes the batch to the "historyRecord" table through KidsDbManager and sets
 * the "key_history" preference flag. The update reply maps "items" into ProgramRecord objects,
 * updates that same table with them and then deletes an entry from MemoryStorage. Each parse
 * catches its own exceptions, logs them and returns false.
 */
package com.lib.am.userdata.parser;

import com.app.cache.KidsDbManager;
import com.app.kids.program.RecordDb.HistoryRecord;
import com.app.kids.program.RecordDb.ProgramRecord;
import com.lib.storage.SharedPreferenceStorage;
import com.lib.util.DeviceInfo;
import com.lib.storage.MemoryStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryRecordParser extends BaseUserDataParser {
	private static final String TAG = "HistoryParser";

	/**
	 * Chooses the parse in doTask: 0 add, 1 delete, 2 delete all, 3 fetch, 4 update; any other
	 * value is logged and makes doTask return false.
	 */
	private int taskType;

	public HistoryRecordParser(int taskType) {
		this.taskType = taskType;
	}

	@Override
	public boolean doTask() {
		boolean state = false;
		switch (taskType) {
			case 0:
				state = parseAddResult();
				break;
			case 1:
				state = parseDelResult();
				break;
			case 2:
				state = parseDelAllResult();
				break;
			case 3:
				state = parseHistoryData();
				break;
			case 4:
				state = parseHistoryUpdate();
				break;
			default:
				com.lib.service.Logger.getInstance().log(TAG, "type is wrong, type = " + taskType);
				break;
		}

		return state;
	}

	/**
	 * A reply with no "status" key gives 0 from optInt and so counts as failure, the same as any
	 * code other than 200.
	 */
	private boolean parseAddResult() {
		boolean result = false;
		try {
			JSONObject rootObject = getRootJsonObject();
			int status = rootObject.optInt("status");
			com.lib.service.Logger.getInstance().log(TAG, "parseAddResult, status = " + status);
			if (200 == status) {
				result = true;
			}
		} catch (Exception e) {
			com.lib.service.Logger.getInstance().log(TAG, "parseAddResult, exception: " + e.toString());
		}
		return result;
	}

	private boolean parseDelResult() {
		boolean result = false;
		try {
			JSONObject rootObject = getRootJsonObject();
			int status = rootObject.optInt("status");
			com.lib.service.Logger.getInstance().log(TAG, "parseDelResult, status = " + status);
			if (200 == status) {
				result = true;
			}
		} catch (Exception e) {
			com.lib.service.Logger.getInstance().log(TAG, "parseDelResult, exception: " + e.toString());
		}
		return result;
	}

	private boolean parseDelAllResult() {
		boolean result = false;
		try {
			JSONObject jsonObject = getRootJsonObject();
			int status = jsonObject.optInt("status");
			com.lib.service.Logger.getInstance().log(TAG, "parseDelAllResult, status = " + status);
			if (200 == status) {
				result = true;
			}
		} catch (Exception e) {
			com.lib.service.Logger.getInstance().log(TAG, "parseDelAllResult, exception: " + e.toString());
		}
		return result;
	}

	private boolean parseHistoryData() {
		boolean result = false;

		try {
			JSONObject rootObject = getRootJsonObject();

			int status = rootObject.optInt("status");
			com.lib.service.Logger.getInstance().log(TAG, "parserHistoryData, status = " + status);
			// Only a negative status stops here, so 0, 200 or a missing "status" (optInt gives 0)
			// all go on to parse the data.
			if (status < 0) {
				return result;
			}

			JSONArray jsonArray = rootObject.optJSONArray("data");
			// A missing or non-array "data" returns false before the table or the preference flag
			// is touched.
			if (jsonArray == null) {
				com.lib.service.Logger.getInstance().log(TAG, "parserHistoryData, no data.");
				return result;
			}

			int length = jsonArray.length();
			com.lib.service.Logger.getInstance().log(TAG, "parserHistoryData, size = " + length);

			List<Object> histories = new ArrayList<Object>();
			for (int i = 0; i < length; i++) {
				HistoryRecord history = new HistoryRecord();
				// A non-object element gives null here, so the next optString throws and the outer
				// catch fails the whole batch with nothing stored.
				JSONObject jsonObject = jsonArray.optJSONObject(i);

				history.linkData = jsonObject.optString("link_data");
				history.sid = jsonObject.optString("sid");
				history.title = jsonObject.optString("title");
				//浏览到的集数
				history.browseEpisode = jsonObject.optString("browseEpisode","");
				history.type = jsonObject.optString("contentType");
				// "dateTime" is read as text and converted by the inherited parseTime with this
				// exact pattern.
				history.addDateTime = parseTime(jsonObject.optString("dateTime"), "yyyy-MM-dd HH:mm:ss");
				history.viewEpisode = jsonObject.optString("hisEpisode");
				// A "hisEpisode" of "0" is stored as an empty string.
				if ("0".equals(history.viewEpisode)) {
					history.viewEpisode = "";
				}
				history.updateEpisode = jsonObject.optString("episode");
				history.episodeCount = jsonObject.optString("episodeCount");
				history.imgUrl = jsonObject.optString("icon1");
				history.markCode = jsonObject.optString("markCode");
				history.productCode = jsonObject.optString("productCode");
				history.productName = jsonObject.optString("productName");
				history.supplyType = jsonObject.optString("supplyType");
				history.score = jsonObject.optString("score");

				history.episodeSid = jsonObject.optString("episodeSid");
				// optInt gives 0 for a missing "second" or "totalSecond".
				history.viewDuration = jsonObject.optInt("second");
				history.duration = jsonObject.optInt("totalSecond");
				history.playOver = jsonObject.optBoolean("playOver");
				history.playerType = jsonObject.optInt("playerType");
				history.playSource = jsonObject.optString("source");
				history.isHD = jsonObject.optInt("isHd");
				history.tagIconCode = jsonObject.optString("subscriptCode");
				history.tagIconUrl = jsonObject.optString("subscriptUrl");
				// Without the has check, optString would write "" over tagCode's default when
				// "code" is absent.
				if (jsonObject.has("code")) {
					history.tagCode = jsonObject.optString("code");
				}
				history.userId = getParserName();

				histories.add(history);
			}

			// An empty "data" array skips the table write, but the flag below is still saved and
			// the method still returns true.
			if (histories.size() > 0) {
				KidsDbManager.getInstance().addData("historyRecord", histories, null);
			}

			SharedPreferenceStorage.getInstance(DeviceInfo.getAppContext()).save("key_history", true);
			result = true;
		} catch (Exception e) {
			com.lib.service.Logger.getInstance().log(TAG, "parserHistoryData, Exception = " + e.toString());
			result = false;
		}

		return result;
	}

	private boolean parseHistoryUpdate() {
		boolean result = false;

		try {
			JSONObject rootObject = getRootJsonObject();
			int status = rootObject.optInt("status");
			com.lib.service.Logger.getInstance().log(TAG, "parseHistoryUpdate, status = " + status);

			// Here getJSONArray is used, not optJSONArray, so a missing "items" throws and the
			// method returns false.
			if (status >= 0) {
				JSONArray jsonArray = rootObject.getJSONArray("items");
				int length = jsonArray.length();
				List<Object> ps = new ArrayList<Object>();


				for (int i = 0; i < length; i++) {
					ProgramRecord p = new ProgramRecord();

					JSONObject jsonObject = jsonArray.optJSONObject(i);
					p.sid = jsonObject.optString("sid");
					// ProgramRecord fields carry other reply keys: "episode" goes in category,
					// "updateTime" in description and "markCode" in type.
					p.category = jsonObject.optString("episode");
					p.description = jsonObject.optString("updateTime");
					p.type = jsonObject.optString("markCode");

					ps.add(p);
				}

				// The update runs even when "items" is empty.
				KidsDbManager.getInstance().updateData("historyRecord", ps, null);
				// This delete is reached only after updateData returns without throwing.
				MemoryStorage.getInstance().delete("KEY_MEMBER_MARKCODE_HISTORY");

				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			com.lib.service.Logger.getInstance().log(TAG, "parseHistoryUpdate, exception = " + e.toString());
		}

		return result;
	}
}
