/*
 * Parses the server reply for one collection operation, with the integer task type fixed at
 * construction choosing the branch in doTask. Add, delete and delete-all replies only check that
 * status is exactly 200. The full load turns each online entry of the "data" array into a
 * HistoryRecord, adds the records to the "collectRecord" table and then saves the "key_collect"
 * flag. The update turns each "items" entry into a ProgramRecord, updates the same table and then
 * drops the cached collect mark codes. Every branch reads its input through getRootJsonObject,
 * catches its own exceptions and reports failure as false.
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

/**
 * Parses the server reply for one collection operation, picked by the task type given at
 * construction.
 */
public class ProgramCollectParser extends BaseUserDataParser {
	private static final String TAG = "ProgramCollectParser";

	/**
	 * Set only by the constructor; values 0 to 4 select add, delete, delete all, full load and
	 * update.
	 */
	private int taskType;

	public ProgramCollectParser(int type) {
		this.taskType = type;
	}

	@Override
	public boolean doTask() {
		boolean state = false;

		switch (taskType) {
			case 0: {
				state = parseAddResult();
				break;
			}
			case 1: {
				state = parseDelResult();
				break;
			}
			case 2: {
				state = parseDelAllResult();
				break;
			}
			case 3: {
				state = parseCollectData();
				break;
			}
			case 4: {
				state = parseCollectUpdate();
				break;
			}
			default: {
				// An unknown type is only logged, so doTask returns false without reading the
				// reply.
				com.lib.service.Logger.getInstance().log(TAG, "collect type = " + taskType);
			}
		}

		return state;
	}

	private boolean parseAddResult() {
		boolean result = false;

		try {
			JSONObject rootObject = getRootJsonObject();
			int status = rootObject.optInt("status");
			com.lib.service.Logger.getInstance().log(TAG, "parseAddResult, status = " + status);

			// A reply without "status" reads as 0 and fails; any exception from reading the root
			// object is logged and also gives false.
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
			JSONObject rootObject = getRootJsonObject();
			int status = rootObject.optInt("status");
			com.lib.service.Logger.getInstance().log(TAG, "parseDelAllResult, status = " + status);

			if (200 == status) {
				result = true;
			}
		} catch (Exception e) {
			com.lib.service.Logger.getInstance().log(TAG, "parseDelAllResult, exception: " + e.toString());
		}

		return result;
	}

	/**
	 * Status below zero, or a missing "data" array, returns false before anything is stored. A
	 * present but empty array still succeeds and sets the flag.
	 */
	private boolean parseCollectData() {
		boolean result = false;

		try {
			JSONObject rootObject = getRootJsonObject();

			int status = rootObject.optInt("status");
			com.lib.service.Logger.getInstance().log(TAG, "parserCollectData, status = " + status);
			// Status is read again here rather than taken from the local; the check lets any value
			// from zero up through, so status 0 passes while -1 returns false before anything is
			// stored.
			if (rootObject.optInt("status") < 0) {
				return result;
			}

			JSONArray jsonArray = rootObject.optJSONArray("data");
			if (jsonArray == null) {
				com.lib.service.Logger.getInstance().log(TAG, "no data.");
				return result;
			}

			int length = jsonArray.length();
			com.lib.service.Logger.getInstance().log(TAG, "size = " + length);

			List<Object> histories = new ArrayList<Object>();
			for (int i = 0; i < length; i++) {
				HistoryRecord history = new HistoryRecord();
				// A non-object entry yields null here and the following read throws, so the whole
				// load fails and nothing is stored.
				JSONObject jsonObject = jsonArray.optJSONObject(i);

				history.sid = jsonObject.optString("sid");
				history.title = jsonObject.optString("title");

				// offline programs are skipped
				if (1 != jsonObject.optInt("programStatus")) {
					// Only a "programStatus" of exactly 1 is kept; a missing key reads as 0, so
					// that entry is skipped as offline and never reaches the list or the table.
					com.lib.service.Logger.getInstance().log(TAG, "sid = " + history.sid + ", title = " + history.title + ", is offline");
					continue;
				}

				history.linkData = jsonObject.optString("link_data");
				// Watch progress comes from "second" and "historyEpisode", not from the keys the
				// history load uses.
				history.viewDuration = jsonObject.optInt("second");
				history.viewEpisode = jsonObject.optString("historyEpisode");
				// The episode id is always stored empty for collected programs.
				history.episodeSid = "";
				history.type = jsonObject.optString("contentType");
				history.addDateTime = parseTime(jsonObject.optString("dateTime"), "yyyy-MM-dd HH:mm:ss");

				history.score = jsonObject.optString("score");
				history.episodeCount = jsonObject.optString("episodeCount");
				history.updateEpisode = jsonObject.optString("episode");

				history.isHD = jsonObject.optInt("isHd");
				history.tagIconCode = jsonObject.optString("subscriptCode");
				history.tagIconUrl = jsonObject.optString("subscriptUrl");
				history.imgUrl = jsonObject.optString("icon1");
				history.markCode = jsonObject.optString("markCode");
				history.supplyType = jsonObject.optString("supplyType");
				history.productCode = jsonObject.optString("productCode");
				history.productName = jsonObject.optString("productName");
				history.playOver = jsonObject.optBoolean("playOver");
				history.duration = jsonObject.optInt("duration");
				// The server duration is treated as minutes and stored as milliseconds: 45 becomes
				// 45 * 60 * 1000 = 2,700,000. Zero or negative values stay as read.
				if (history.duration > 0) {
					history.duration = history.duration * 60 * 1000;
				}

				// Checked with has() so a missing key leaves the record's own default.
				if (jsonObject.has("browseEpisode")) {
					history.browseEpisode = jsonObject.optString("browseEpisode");
				}

				if (jsonObject.has("code")) {
					history.tagCode = jsonObject.optString("code");
				}

				history.userId = getParserName();
				histories.add(history);
			}

			// When every entry was skipped, the table is not touched but the flag is still saved
			// below and the load returns true.
			if (histories.size() > 0) {
				KidsDbManager.getInstance().addData("collectRecord", histories, null);
			}

			// The flag is set only after the records are added.
			SharedPreferenceStorage.getInstance(DeviceInfo.getAppContext()).save("key_collect", true);
			result = true;
		} catch (Exception e) {
			com.lib.service.Logger.getInstance().log(TAG, "parserCollectData, Exception: " + e.toString());
			result = false;
		}

		return result;
	}

	/**
	 * A missing "items" array throws here through getJSONArray and the update returns false.
	 */
	private boolean parseCollectUpdate() {
		boolean result = false;

		try {
			JSONObject rootObject = getRootJsonObject();
			int status = rootObject.optInt("status");
			com.lib.service.Logger.getInstance().log(TAG, "parserCollectUpdate, status = " + status);

			if (status >= 0) {
				// A negative status skips this block and returns false; an absent or non-array
				// "items" makes getJSONArray throw, which is caught and also gives false.
				JSONArray jsonArray = rootObject.getJSONArray("items");
				List<Object> ps = new ArrayList<Object>();

				int length = jsonArray.length();
				com.lib.service.Logger.getInstance().log(TAG, "parserCollectUpdate, size = " + length);
				for (int i = 0; i < length; i++) {
					ProgramRecord p = new ProgramRecord();

					JSONObject jsonObject = jsonArray.optJSONObject(i);
					// Update items reuse ProgramRecord fields: category holds the episode,
					// description the update time and type the mark code.
					p.category = jsonObject.optString("episode");
					p.description = jsonObject.optString("updateTime");
					p.sid = jsonObject.optString("sid");
					p.type = jsonObject.optString("markCode");

					ps.add(p);
				}

				// The update is called even when "items" is empty; the cache is cleared only after
				// it returns, so a throwing update leaves the cached mark codes in place.
				KidsDbManager.getInstance().updateData("collectRecord", ps, null);
				// The cached mark codes are dropped after the database update.
				MemoryStorage.getInstance().delete("KEY_MEMBER_MARKCODE_COLLECT");

				result = true;
				// Logged only on the success path, after the table update and cache clear.
				com.lib.service.Logger.getInstance().log(TAG, "Collect update---------STATE_SUCCESS");
			}
		} catch (Exception e) {
			com.lib.service.Logger.getInstance().log(TAG, "parserCollectUpdate, exception: " + e.toString());
		}
		return result;
	}
}
