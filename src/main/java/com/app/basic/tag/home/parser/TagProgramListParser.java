/*
 * Parses one page of a tag's program list and caches it. parseResponse requires status 200 and a
 * first element in "data". It updates the tag's ExtraInfo (count, page, pageCount, image,
 * subscription count) in "KEY_TAGPROG_INFO", then parses the items and stores them by page number
 * under the tag in "KEY_TAGPROG_LIST", which TagProgramAdapter reads. The list is output only for
 * a non-prefetch request whose page matches the response's currentPage; other responses only fill
 * the cache.
 */
package com.app.basic.tag.home.parser;

import com.lib.app.model.AppConstants;
import com.lib.app.model.AppConstants.ExtraInfo;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parse Subscribed Program List
 */
public class TagProgramListParser extends BaseTask {
	private static final String TAG = "TagSubscribeProgramParser";
	ArrayList<RouterInfo> programs;
	private String tag = "";
	/**
	 * Requested page; compared with the server's currentPage to decide whether the parsed list is
	 * returned.
	 */
	private int page = 1;
	/**
	 * When true the page is cached but outputs yields null.
	 */
	private boolean isPrefetch = false;

	public void setRequest(String tag, boolean isPrefetch, int page) {
		this.tag = tag;
		this.isPrefetch = isPrefetch;
		this.page = page;
	}

	@Override
	public <TResult> TResult outputs() {
		return (TResult) programs;
	}

	@Override
	public boolean doTask() {
		try {
			programs = parseResponse(requestParams.getMessage());
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	private ArrayList<RouterInfo> parseResponse(String cont) {
		ArrayList<RouterInfo> programs = null;
		try {
			JSONObject root = new JSONObject(cont);
			int status = root.optInt("status");
			if (status != 200) {
				return null;
			}
			JSONArray data = root.optJSONArray("data");
			if (data == null) {
				return null;
			}
			JSONObject object = data.length() > 0 ? data.optJSONObject(0) : null;
			if (object == null) {
				return null;
			}
			int currentPage = object.optInt("currentPage");
			Map<String, ExtraInfo> tagInfos = (Map<String, ExtraInfo>) CoreInitializer
					.getStorageManager().getMemoryData("KEY_TAGPROG_INFO");
			if(tagInfos==null){
				tagInfos = new HashMap<String, AppConstants.ExtraInfo>();
			}
			// An existing ExtraInfo is updated in place, so fields not set here keep their earlier
			// values.
			ExtraInfo info = tagInfos.containsKey(tag) ? tagInfos.get(tag) : null;
			if (info == null) {
				info = new ExtraInfo();
			}
			if (object != null) {
				info.count = object.optInt("count");
				info.currentPage = currentPage;
				info.pageCount = object.optInt("pageCount");
				info.tagImg = object.optString("tagImg");
				info.subTime = object.optInt("subTime");
				info.desc = "";
			}
			tagInfos.put(tag,info);
			CoreInitializer.getStorageManager().saveMemoryData("KEY_TAGPROG_INFO",tagInfos);

			Map<String, Map<Integer, ArrayList<RouterInfo>>> tagPrograms = (Map<String, Map<Integer, ArrayList<RouterInfo>>>) CoreInitializer
					.getStorageManager().getMemoryData("KEY_TAGPROG_LIST");
			if(tagPrograms==null){
				tagPrograms = new HashMap<String, Map<Integer, ArrayList<RouterInfo>>>();
			}
			Map<Integer, ArrayList<RouterInfo>> pages = tagPrograms.containsKey(tag) ? tagPrograms.get(tag) : null;
			if(pages==null){
				pages = new HashMap<Integer, ArrayList<RouterInfo>>();
			}
			programs = parseItems(object.optJSONArray("items"));//parse items
			// Keyed by the server's currentPage, not the requested page; other pages already
			// cached for this tag stay.
			pages.put(currentPage, programs);
			// Removes every other tag's pages, so the list store holds only the current tag
			// afterwards.
			tagPrograms.clear();
			tagPrograms.put(tag, pages);
			CoreInitializer.getStorageManager().saveMemoryData("KEY_TAGPROG_LIST", tagPrograms);
			if (!isPrefetch && page == currentPage) {
				return programs;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Maps the item_ fields onto RouterInfo; markCode and markUrl are read without the prefix. A
	 * null array gives an empty list, and an exception ends the loop but keeps the items read so
	 * far.
	 */
	private ArrayList<AppConstants.RouterInfo> parseItems(JSONArray array) {
		ArrayList<RouterInfo> list = new ArrayList<AppConstants.RouterInfo>();
		if (array != null) {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					RouterInfo info = new RouterInfo();
					info.title = item.optString("item_title");
					info.imgUrl = item.optString("item_icon1");
					info.sid = item.optString("item_sid");
					// Missing linkType becomes 0 here, whereas QuarterParser uses -1.
					info.linkType = item.optInt("item_linkType");
					info.linkValue = "";
					info.score = item.optString("item_score");
					info.contentType = item.optString("item_contentType");
					info.subtitle = "";
					info.flag = 0;

					info.category = "";
					info.labelText = "";
					info.subscriptCode = item.optString("item_subscriptCode");
					info.subscriptUrl = item.optString("item_subscriptUrl");
					info.publishTime = item.optString("item_publishTime");
					info.markCode = item.optString("markCode");
					info.markUrl = item.optString("markUrl");
					info.supplyType = item.optString("item_supplyType");
					info.productCode = item.optString("item_productCode");
					info.productName = item.optString("item_productName");
					list.add(info);

				}
			} catch (Exception e) {

			}
		}
		return list;
	}
}
