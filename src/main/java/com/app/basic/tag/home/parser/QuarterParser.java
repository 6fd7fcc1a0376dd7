/*
 * Turns a program's quarter-list response into RouterInfo items. parseQuarters requires status
 * 200, then stores the quarter count and name for the tag under "KEY_TOP_INFO_PROGQUARTER". When
 * the quarters array is non-empty it stores the items as page 1 of the tag in
 * "KEY_DETAIL_PROGQUARTER", the store TagProgramAdapter reads in quarter mode. outputs returns
 * that list, or null when the status differs, the array is missing or empty, or parsing fails.
 */
package com.app.basic.tag.home.parser;

import com.lib.app.model.AppConstants;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the quarter list of a program.
 */
public class QuarterParser extends BaseTask {
	ArrayList<AppConstants.RouterInfo> quarterList;
	/**
	 * Memory-store key for the quarter count and name; each parse replaces the whole map with one
	 * entry for the current tag.
	 */
	public static final String topInfoKey = "KEY_TOP_INFO_PROGQUARTER";
	/**
	 * Key under which results are stored; it must be set before the task runs, or the empty
	 * default is used.
	 */
	private String tag = "";

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public <TResult> TResult outputs() {
		return (TResult) quarterList;
	}

	@Override
	public boolean doTask() {
		try {
			// parseQuarters catches its own errors, so a failed parse shows up as a null list
			// while doTask still returns true.
			quarterList = parseQuarters(requestParams.getMessage());
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public ArrayList<AppConstants.RouterInfo> parseQuarters(String cont) {
		ArrayList<AppConstants.RouterInfo> quarters = null;
		try {
			JSONObject root = new JSONObject(cont);
			int status = root.optInt("status");
			if(status == 200){
				ArrayList<AppConstants.RouterInfo> list = new ArrayList<AppConstants.RouterInfo>();
				Map<String, Map<Integer, ArrayList<AppConstants.RouterInfo>>> tagPrograms = new HashMap<String, Map<Integer, ArrayList<AppConstants.RouterInfo>>>();
				Map<Integer, ArrayList<AppConstants.RouterInfo>> pages = new HashMap<Integer, ArrayList<AppConstants.RouterInfo>>();
				Map<String,AppConstants.ExtraInfo> tagInfos = new HashMap<String, AppConstants.ExtraInfo>();
				AppConstants.ExtraInfo info = new AppConstants.ExtraInfo();
				info.count = root.optInt("quarterCount");
				info.quarterName = root.optString("quarterName");
				tagInfos.put(tag,info);
				CoreInitializer.getStorageManager().saveMemoryData(topInfoKey,tagInfos);

				JSONArray array = root.optJSONArray("quarters");
				if(array!=null && array.length()>0){
					for (int i=0; i<array.length(); i++){
						JSONObject object = array.optJSONObject(i);
						AppConstants.RouterInfo quarter = new AppConstants.RouterInfo();
						quarter.title = object.optString("title");
						quarter.imgUrl = object.optString("imgUrl");
						quarter.sid = object.optString("sid");
						// Missing linkType becomes -1, while missing string fields become empty
						// strings.
						quarter.linkType = object.optInt("linkType",-1);
						quarter.linkValue = object.optString("linkValue");
						quarter.score = object.optString("score");
						quarter.contentType = object.optString("contentType");
						quarter.markCode = object.optString("markCode");
						quarter.markUrl = object.optString("markUrl");
						quarter.subscriptCode = object.optString("tagIconCode");
						quarter.subscriptUrl = object.optString("tagUrl");
						list.add(quarter);
					}
					pages.put(1, list);
					tagPrograms.clear();
					tagPrograms.put(tag, pages);
					// Replaces the quarter store, so quarters cached for other tags are dropped.
					CoreInitializer.getStorageManager().saveMemoryData("KEY_DETAIL_PROGQUARTER", tagPrograms);
					quarters = list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return quarters;
	}
}
