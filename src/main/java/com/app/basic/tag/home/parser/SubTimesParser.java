/*
 * Parses a subscription-count response into a tag-to-count map kept in the memory store under
 * "KEY_TAGPROG_SUBTIMES". Counts accumulate across calls: the stored map is fetched, this
 * response's tag and subTime are added, and the map is saved back. outputs therefore holds every
 * tag parsed so far. A non-200 status or a parse error gives null, and
 * TagProgramRequest.requestSubTimes answers from this map once it contains the tag.
 */
package com.app.basic.tag.home.parser;

import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;
import com.lib.service.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubTimesParser extends BaseTask{
	private static final String LOG_TAG="TagSubscribeTotalParser";
	
	Map<String,Integer> subTimes;
	
	@Override
	public <TResult> TResult outputs() {
		return (TResult) subTimes;
	}
	
	@Override
	public boolean doTask() {
		try {
			subTimes = parseSubTimes(requestParams.getMessage());
		} catch (Exception e) {
			return false;
		}

		return true;
	}
	
	
	/**
	 * Obtain Subscription Total Number
	 */
	private Map<String, Integer> parseSubTimes(String content) {
		Map<String, Integer> resultMap = null;
		try {
			JSONObject jsonObject = new JSONObject(content);
			int status = jsonObject.optInt("status");
			if (status != 200) {
				Logger.getInstance().log(LOG_TAG, "TagSubTimes status < 0");
				return null;
			}
			String tag = jsonObject.optString("tag"); 
			// A missing subTime becomes 0.
			int subTime = jsonObject.optInt("subTime");
			resultMap = (Map<String, Integer>) CoreInitializer.getStorageManager().getMemoryData(
					"KEY_TAGPROG_SUBTIMES");
			if (resultMap == null) {
				resultMap = new HashMap<String, Integer>();
			}
			if (tag != null) {
				resultMap.put(tag, subTime);
				CoreInitializer.getStorageManager().saveMemoryData("KEY_TAGPROG_SUBTIMES", resultMap);
				Logger.getInstance().log(LOG_TAG, "TagSubTimes parser Success" + " tag=" + tag
						+ "--subTime = " + subTime);
			} else {

				Logger.getInstance().log(LOG_TAG, "tag or subTime is null ");
				resultMap = null;
			}
		} catch (Exception e) {
			Logger.getInstance().log(LOG_TAG, e.getMessage());
			return null;
		}
		return resultMap;
	}
}
