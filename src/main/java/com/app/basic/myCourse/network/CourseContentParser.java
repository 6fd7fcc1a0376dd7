/*
 * Turns one page of a course content response into ContentItem objects and files them in the
 * shared in-memory cache by page number. handResponse reads the page number, title and total
 * count, then builds the items via parseContentList, which calls parseMemberInfos for each item.
 * It then puts the page into the map under COURSE_CONTENT_DATA_KEY, creating and registering that
 * map on first use so later pages accumulate in the same instance. The product code given at
 * construction decides which member entry, if any, overrides an item's markCode. A JSONException
 * yields code -1 and null data, and that page is not cached.
 */
package com.app.basic.myCourse.network;

import android.text.TextUtils;

import com.app.basic.myCourse.model.CourseConstants;
import com.app.basic.myCourse.model.CourseConstants.ContentItem;
import com.lib.app.model.AppConstants.MemberInfo;
import com.lib.core.CoreInitializer;
import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;
import com.lib.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseContentParser extends JsonResponseTask {
	private static final String TAG = "KidsCourseContentParser";
	/**
	 * The selected product code; null or empty turns off the member override in parseContentList.
	 */
	private String productCode;
	public CourseContentParser(String productCode){
		this.productCode = productCode;
	}
	
	@Override
	protected EventResult<?> handResponse(JSONObject object) {
		EventResult result = new EventResult<Object>();
		try {
			// getInt rather than optInt: a missing or non-numeric pageNum throws, and the whole
			// response fails with code -1.
			int pageNum = object.getInt("pageNum");
			String title = object.optString("title");
			int courseSubjectCount = object.optInt("totalContentCount");
			ArrayList<CourseConstants.ContentItem> items = parseContentList(object);
			@SuppressWarnings("unchecked")
			Map<Integer, ArrayList<CourseConstants.ContentItem>> course_map = (Map<Integer, ArrayList<ContentItem>>) CoreInitializer.
			getStorageManager().getMemoryData(CourseConstants.CacheKeys.COURSE_CONTENT_DATA_KEY);
			// The first page creates the map and registers it before the put, so the stored and
			// local references are the same object. A repeated page number replaces that page's
			// list.
			if(course_map == null){
				course_map = new HashMap<Integer, ArrayList<CourseConstants.ContentItem>>();
				CoreInitializer.getStorageManager().saveMemoryData(CourseConstants.CacheKeys.COURSE_CONTENT_DATA_KEY, course_map);
			}
			course_map.put(pageNum, items);
			result.data = course_map;
			result.code = 200;
			
			CoreInitializer.getStorageManager().saveMemoryData(CourseConstants.CacheKeys.COURSE_CONTENT_DATA_KEY, result.data);
			// courseSubjectCount comes from totalContentCount and is 0 when absent; the title is
			// an empty string when absent. Both are kept under their own keys, apart from the page
			// map.
			CoreInitializer.getStorageManager().saveMemoryData(CourseConstants.CacheKeys.COURSE_CONTENT_COUNT_KEY, courseSubjectCount);
			CoreInitializer.getStorageManager().saveMemoryData(CourseConstants.CacheKeys.COURSE_CONTENT_PAGE_TITLE_KEY, title);
		} catch (JSONException e) {
			e.printStackTrace();
			result.data = null;
			result.code = -1;
		}
		return result;
	}
	/**
	 * Builds one ContentItem per JSON object in content_list, skipping entries that are not
	 * objects. getJSONArray throws when content_list is missing or not an array, which
	 * handResponse turns into code -1. An empty array gives an empty list.
	 */
	private ArrayList<CourseConstants.ContentItem> parseContentList(JSONObject object) throws JSONException{
		ArrayList<CourseConstants.ContentItem> items = new ArrayList<CourseConstants.ContentItem>();
		JSONArray item_array = object.getJSONArray("content_list");
		if(item_array != null && item_array.length() > 0){
			JSONObject item_object = null;
			int size = item_array.length();
			for(int i = 0; i < size; i ++){
				item_object = item_array.optJSONObject(i);
				if(item_object != null){
					ContentItem item = new ContentItem();
					item.imgUrl = item_object.optString("imgUrl");
					item.flag = item_object.optString("flag");
					item.isTodayTask = item_object.optBoolean("is_today_task");
					item.linkValue = item_object.optString("linkValue");
					item.title = item_object.optString("title");
					item.flagOri = item_object.optString("flag_ori");
					item.contentType = item_object.optString("contentType");
					item.status = item_object.optInt("status");
					item.markCode = item_object.optString("markCode");
					item.linkType = item_object.optInt("linkType");
					item.memberInfos = parseMemberInfos(item_object.optJSONArray("memberInfo"));
					// Example: productCode "P2" with memberInfo [{productCode "P1", markCode "a"},
					// {productCode "P2", markCode "b"}] sets markCode "b" and productCode "P2".
					// The break keeps the first match.
					if(!TextUtils.isEmpty(productCode) && !CollectionUtils.isEmpty(item.memberInfos)){
						for(int i_member = 0; i_member < item.memberInfos.size(); i_member ++){
							MemberInfo info = item.memberInfos.get(i_member);
							if(info != null && productCode.equals(info.productCode)){
								item.markCode = info.markCode;
								item.productCode = info.productCode;
								break;
							}
						}
					}
					items.add(item);
				}
			}
		}
		return items;
	}
	/**
	 * Returns an empty list, not null, for a null or empty array. Non-object entries are skipped,
	 * and missing fields become empty strings through optString.
	 */
	private List<MemberInfo> parseMemberInfos(JSONArray array){
		List<MemberInfo> list = new ArrayList<MemberInfo>();
		if(array != null && array.length() > 0){
			int size = array.length();
			for(int i = 0; i < size; i ++){
				MemberInfo info = new MemberInfo();
				JSONObject object = array.optJSONObject(i);
				if(object != null){
					info.markCode = object.optString("markCode");
					info.productCode = object.optString("productCode");
					list.add(info);
				}
			}
		}
		return list;
	}
	
}
