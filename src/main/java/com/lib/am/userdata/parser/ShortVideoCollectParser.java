/*
 * Interprets the JSON reply to a short-video collection request; the task type chooses add, delete
 * or delete-all, each true only when "status" is 200, or a full fetch. The fetch splits the "data"
 * items by content type. "live" items become LiveRecord objects written to the "myChannel" table,
 * and every other item becomes a HistoryRecord written to "shortVideoCollect", both through
 * KidsDbManager. The content type given to the constructor stands in for any item that lacks its
 * own.
 */
package com.lib.am.userdata.parser;

import android.text.TextUtils;

import com.app.cache.KidsDbManager;
import com.data.model.live.record.LiveRecord;
import com.app.kids.program.RecordDb.HistoryRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortVideoCollectParser extends BaseUserDataParser {
	private final String TAG = "ShortVideoCollectParser";
	private int taskType;
	/**
	 * Used as an item's content type only when the item's own "contentType" is missing or empty.
	 */
	private String contentType = "";

	/**
	 * The content type comes first and the task type second.
	 */
	public ShortVideoCollectParser(String contentType, int type) {
		this.contentType = contentType;
		this.taskType = type;
	}

	@Override
	public boolean doTask() {
		boolean state = false;
		// Only 0 to 3 are handled; any other value, 4 included, is logged and returns false.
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
			case 3:
				state = parseGetAll();
				break;
			default:
				com.lib.service.Logger.getInstance().log(TAG, "type is wrong, type = " + taskType);
				break;
		}

		return state;
	}

	private boolean parseAddResult() {
		boolean result = false;
		try {
			JSONObject rootObj = getRootJsonObject();
			int status = rootObj.optInt("status");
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
			JSONObject rootObj = getRootJsonObject();
			int status = rootObj.optInt("status");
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
			JSONObject rootObj = getRootJsonObject();
			int status = rootObj.optInt("status");
			com.lib.service.Logger.getInstance().log(TAG, "parseDelAllResult, status = " + status);

			if (200 == status) {
				result = true;
			}
		} catch (Exception e) {
			com.lib.service.Logger.getInstance().log(TAG, "parseDelAllResult, exception: " + e.toString());
		}
		return result;
	}

	private boolean parseGetAll() {
		boolean result = false;

		try {
			JSONObject rootObject = getRootJsonObject();
			int status = rootObject.optInt("status");
			com.lib.service.Logger.getInstance().log(TAG, "parseGetAll, status = " + status);

			// A missing "status" reads as 0 and passes; only a negative value skips the fetch.
			if (status >= 0) {
				JSONArray jsonArray = rootObject.optJSONArray("data");

				// A missing "data" writes nothing but still lets the method return true.
				if (jsonArray != null) {
					List<Object> his = new ArrayList<Object>();
					List<Object> lives = new ArrayList<Object>();

					// The array is read from the end, so each list holds items in reverse reply
					// order.
					for (int i = jsonArray.length() - 1; i >= 0; i--) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);

						String contentType = jsonObject.optString("contentType");
						if (TextUtils.isEmpty(contentType)) {
							contentType = this.contentType;
						}

						// The test ignores case, so "LIVE" or "Live" also become LiveRecord
						// objects.
						if (!"live".equalsIgnoreCase(contentType)) {
							HistoryRecord history = new HistoryRecord();

							history.sid = jsonObject.optString("sid");
							history.title = jsonObject.optString("title");
							history.imgUrl = jsonObject.optString("icon");
							history.singer = jsonObject.optString("singer");
							history.source = jsonObject.optString("source");
							// The stored type is the resolved one, so it may be the constructor's
							// fallback.
							history.type = contentType;
							// optLong gives 0 when "times" is missing.
							history.addDateTime = jsonObject.optLong("times");

							history.userId = getParserName();
							his.add(history);
						} else {
							LiveRecord live = new LiveRecord();
							live.sid = jsonObject.optString("sid");
							live.title = jsonObject.optString("title");
							live.icon = jsonObject.optString("icon");
							live.times = jsonObject.optLong("times");
							// An empty source is skipped, and a non-numeric one such as "abc" is
							// logged; either way source keeps its default and the item is still
							// added.
							try {
								if (!TextUtils.isEmpty(jsonObject.optString("source"))) {
									live.source = Integer.parseInt(jsonObject.optString("source"));
								}
							} catch (Exception e) {
								com.lib.service.Logger.getInstance().log(TAG, "paser source error, exception: " + e.toString());
							}
							live.userId = getParserName();
							lives.add(live);
						}
					}

					// Each table is written only when its list is non-empty, so a reply holding
					// only live items never touches "shortVideoCollect".
					if (his.size() > 0) {
						KidsDbManager.getInstance().addData("shortVideoCollect", his, null);
					}

					if (lives.size() > 0) {
						KidsDbManager.getInstance().addData("myChannel", lives, null);
					}
				}

				// True even when both lists came out empty.
				result = true;
			}
		} catch (Exception e) {
			com.lib.service.Logger.getInstance().log(TAG, "parseGetAll, parseData: exception: " + e.toString());
		}

		return result;
	}
}
