/*
 * Interprets the JSON reply to a match-reservation request, with the parse chosen by the task type
 * given to the constructor. The add, delete and delete-all replies succeed only when "status" is
 * exactly 200. The two list parses build MatchReservation objects, walking their arrays from last
 * to first. They wrap the objects in an EventResult stored in the inherited mJsonResult. The
 * update reply nests each match under "metadata", with nested player objects, while the data reply
 * is flat and spells several keys differently, so each parse maps its own set of fields.
 */
package com.lib.am.userdata.parser;

import android.text.TextUtils;

import com.data.model.match.MatchReservation;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchCollectParser extends BaseUserDataParser {
	private static final String TAG = "MatchCollectParser";
	/**
	 * Selects the parse in doTask: 0 add, 1 delete, 2 delete all, 3 reservation data, 4
	 * reservation update; other values are logged and yield false.
	 */
	private int taskType;

	/**
	 * Ignores every argument, success included, and always calls handleEvent on the listener from
	 * DeviceInfo.
	 */
	private EventParams.Feedback feedbackListener = new EventParams.Feedback() {

		@Override
		public <T> void processFeedback(int taskType, String resultInfo, boolean success, T data) {
			DeviceInfo.getEventListener().handleEvent();
		}
	};

	public MatchCollectParser(int taskType) {
		this.taskType = taskType;
	}

	@Override
	public boolean doTask() {
		// Stays false for an unknown type, so the caller sees a failure.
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
			// The data parse sets the returned state for type 3; the update parse sets it for
			// type 4.
			case 3:
				state = parseMatchReservationData();
				break;
			case 4:
				state = parseMatchReservationUpdate();
				break;
			default:
				com.lib.service.Logger.getInstance().log(TAG, "type is wrong, type = " + taskType);
				break;
		}

		return state;
	}

	/**
	 * A missing "status" gives 0 from optInt and so fails, the same as any code other than 200.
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

	private boolean parseMatchReservationUpdate() {
		boolean result = false;

		try {
			JSONObject rootObject = getRootJsonObject();
			int status = rootObject.optInt("status");
			com.lib.service.Logger.getInstance().log(TAG, "parserMatchReservationUpdate, status = " + status);
			// A negative status skips parsing and leaves mJsonResult untouched; a missing "status"
			// reads as 0 and passes.
			if (status >= 0) {
				// optJSONArray gives null when "matches" is absent, and length() then throws, so
				// the method returns false.
				JSONArray matchesArray = rootObject.optJSONArray("matches");
				List<Object> matches = new ArrayList<Object>();

				// Walking from the end reverses the order: with three items, indices 2, 1 and 0
				// are read, so the first entry in matches is the reply's last.
				for (int mSize = matchesArray.length() - 1; mSize >= 0; mSize--) {
					MatchReservation match = new MatchReservation();
					JSONObject matchObj = matchesArray.optJSONObject(mSize);
					// The get* calls throw when "metadata", "homePlayer", "awayPlayer" or their
					// "name" or "logo" is missing, and one such element fails the whole list.
					JSONObject metadataObject = matchObj.getJSONObject("metadata");
					match.sid = metadataObject.optString("sid");
					match.title = metadataObject.optString("title");
					match.startTime = metadataObject.optLong("startTime");
					JSONObject homePlayerObject = metadataObject.getJSONObject("homePlayer");
					match.homePlayerName = homePlayerObject.getString("name");
					match.homePlayerLogo = homePlayerObject.getString("logo");
					JSONObject awayPlayerObject = metadataObject.getJSONObject("awayPlayer");
					match.awayPlayerName = awayPlayerObject.getString("name");
					match.awayPlayerLogo = awayPlayerObject.getString("logo");
					match.leagueName = metadataObject.optString("leagueName");
					match.userId = getParserName();
					match.leagueRule = metadataObject.optInt("leagueRule");
					match.turn = metadataObject.optInt("turn");
					match.level = metadataObject.optInt("level");
					match.majorEventsCode = metadataObject.optString("majorEventsCode");
					match.majorEventsIcon = metadataObject.optString("majorEventsIcon");
					match.majorEventsName = metadataObject.optString("majorEventsName");
					match.matchStatus = metadataObject.optInt("matchStatus");
					match.minorTermCode = metadataObject.optString("minorTermCode");
					match.minorTermIcon = metadataObject.optString("minorTermIcon");
					match.minorTermName = metadataObject.optString("minorTermName");
					// Only a positive raceType is assigned; 0, a negative value or a missing key
					// leave the default in place.
					int raceType = metadataObject.optInt("raceType");
					if (raceType > 0) {
						match.raceType = raceType;
					}
					match.tagIconCode = metadataObject.optString("tagIconCode");
					match.tagUrl = metadataObject.optString("tagUrl");

					match.contentType = metadataObject.optString("contentType");
					// A missing or empty contentType becomes "sports".
					if (TextUtils.isEmpty(match.contentType)) {
						match.contentType = "sports";
					}

					// The extra fields are read only for "game", compared case-sensitively; for
					// other types they keep their defaults.
					if ("game".equals(match.contentType)) {
						match.isHaveFullCourt = metadataObject.optInt("isHaveFullCourt");
						match.isHaveCollection = metadataObject.optInt("isHaveCollection");
						match.endTime = metadataObject.optLong("endTime");
						match.subTitle = metadataObject.optString("subTitle");
						match.source = metadataObject.optString("source");
						match.pid = metadataObject.optString("pid");
						match.cid = metadataObject.optString("cid");
						match.playDate = metadataObject.optString("playDate");
						match.leagueLogo = metadataObject.optString("leagueLogo");
					}
					matches.add(match);
				}
				// No table keeps matches, so they are handed to the caller as this task's output.
				EventResult<List<Object>> eventResult = new EventResult<List<Object>>();
				// The reply's own status is passed on with the list, so the caller sees the same
				// code that passed the check above.
				eventResult.status = status;
				eventResult.data = matches;
				// mJsonResult is replaced only on this success path; a failed parse leaves any
				// earlier result in place.
				mJsonResult = eventResult;

				result = true;
			}
		} catch (Exception e) {
			com.lib.service.Logger.getInstance().log(TAG, "parserMatchReservationUpdate, Exception: " + e.toString());
		}

		return result;
	}

	private boolean parseMatchReservationData() {
		boolean result = false;

		try {
			JSONObject rootObject = getRootJsonObject();
			int status = rootObject.optInt("status");
			com.lib.service.Logger.getInstance().log(TAG, "parserMatchReservationData, status = " + status);
			if (status >= 0) {
				// As in the update parse, a missing "data" makes length() throw and the method
				// return false.
				JSONArray jsonArray = rootObject.optJSONArray("data");
				List<Object> matches = new ArrayList<Object>();

				// The reverse walk gives the same reversed order as the update parse.
				for (int i = jsonArray.length() - 1; i >= 0; i--) {
					MatchReservation match = new MatchReservation();

					JSONObject jsonObject = jsonArray.optJSONObject(i);

					match.sid = jsonObject.optString("sid");
					match.title = jsonObject.optString("matchTitle");
					match.templateCode = jsonObject.optString("templateCode");

					// Two forms are accepted: text containing "-" goes through the inherited
					// parseMinuteTime, and other text is read as a plain long, such as "123456". A
					// failure in either is logged here, leaves the default startTime and does not
					// stop the loop.
					String startTime = jsonObject.optString("startTime");
					try {
						if (!TextUtils.isEmpty(startTime)) {
							if (startTime.contains("-")) {
								match.startTime = parseMinuteTime(startTime);
							} else {
								match.startTime = Long.parseLong(startTime);
							}
						}
					} catch (Exception e) {
						String trace = (e != null) ? e.toString() : "";
						com.lib.service.Logger.getInstance().log(TAG, "parserMatchReservationData->Exception: " + trace);
					}
					// Keys are read exactly as spelled, mixed case included; optString gives ""
					// when a key is absent, so a case mismatch yields empty names without any
					// error.
					match.homePlayerName = jsonObject.optString("homePlayername");
					match.homePlayerLogo = jsonObject.optString("homePlayerlogo");
					match.awayPlayerName = jsonObject.optString("awayPlayername");
					match.awayPlayerLogo = jsonObject.optString("awayplayerlogo");
					match.integrateMatchLogo = jsonObject.optString("integrateMatchLogo");
					match.integrateMatchName = jsonObject.optString("integrateMatchName");
					match.leagueName = jsonObject.optString("leagueName");
					match.userId = getParserName();
					match.leagueRule = jsonObject.optInt("leagueRule");
					match.level = jsonObject.optInt("level");
					match.majorEventsCode = jsonObject.optString("majorEventsCode");
					match.majorEventsIcon = jsonObject.optString("majorEventsIcon");
					match.majorEventsName = jsonObject.optString("majorEventsName");
					match.matchStatus = jsonObject.optInt("matchStatus");
					match.minorTermCode = jsonObject.optString("minorTermCode");
					match.minorTermIcon = jsonObject.optString("minorTermIcon");
					match.minorTermName = jsonObject.optString("minorTermName");
					int raceType = jsonObject.optInt("raceType");
					if (raceType > 0) {
						match.raceType = raceType;
					}
					match.sid = jsonObject.optString("sid");
					match.tagIconCode = jsonObject.optString("tagIconCode");
					match.tagUrl = jsonObject.optString("tagUrl");
					match.templateCode = jsonObject.optString("templateCode");
					match.matchTag = jsonObject.optString("matchTag");
					match.turn = jsonObject.optInt("turn");

					// The same "sports" default and "game"-only extra fields apply here as in the
					// update parse.
					match.contentType = jsonObject.optString("contentType");
					if (TextUtils.isEmpty(match.contentType)) {
						match.contentType = "sports";
					}

					if ("game".equals(match.contentType)) {
						match.isHaveFullCourt = jsonObject.optInt("isHaveFullCourt");
						match.isHaveCollection = jsonObject.optInt("isHaveCollection");
						match.endTime = jsonObject.optLong("endTime");
						match.subTitle = jsonObject.optString("subTitle");
						match.source = jsonObject.optString("source");
						match.pid = jsonObject.optString("pid");
						match.cid = jsonObject.optString("cid");
						match.playDate = jsonObject.optString("playDate");
						match.leagueLogo = jsonObject.optString("leagueLogo");
					}

					matches.add(match);
				}
				// Wrapped the same way as the update result, with the reply's status and the
				// reversed list.
				EventResult<List<Object>> eventResult = new EventResult<List<Object>>();
				eventResult.status = status;
				eventResult.data = matches;
				mJsonResult = eventResult;

				result = true;
			}
		} catch (Exception e) {
			com.lib.service.Logger.getInstance().log(TAG, "parserMatchReservationData" + e.toString());
		}

		return result;
	}
}
