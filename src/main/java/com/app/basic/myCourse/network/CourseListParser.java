/*
 * Parses one page of the full course list and merges it into the page-keyed map under
 * COURSE_DATA_KEY, which requestCourseList checks before going to the network. handResponse reads
 * pageNum and the courseData object and maps course_list through parseCourseList and
 * parseMemberInfo. It then stores the page and saves totalCount under COURSE_TOTAL_COUNT_KEY. A
 * missing courseData or any exception returns code -1 with null data.
 */
package com.app.basic.myCourse.network;

import com.app.basic.myCourse.model.CourseConstants;
import com.app.basic.myCourse.model.CourseConstants.Course;
import com.app.basic.myCourse.model.CourseConstants.MemberInfo;
import com.lib.core.CoreInitializer;
import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseListParser extends JsonResponseTask {

	@Override
	protected EventResult<?> handResponse(JSONObject object) {
		EventResult result = new EventResult<Object>();
		try {
			// optInt: a missing pageNum becomes 0, so that response is filed under page 0.
			int pageNum = object.optInt("pageNum");
			JSONObject course_object = object.optJSONObject("courseData");
			if(course_object == null){
				result.data = null;
				result.code = -1;
			}else{
				int totalCount = course_object.optInt("totalCount");
				ArrayList<Course> items = parseCourseList(course_object.optJSONArray("course_list"));
				@SuppressWarnings("unchecked")
				Map<Integer, ArrayList<CourseConstants.Course>> course_map = (Map<Integer, ArrayList<Course>>) CoreInitializer.
				getStorageManager().getMemoryData(CourseConstants.CacheKeys.COURSE_DATA_KEY);
				// Registering the new map before the put lets later responses and
				// requestCourseList see the same instance. A repeated pageNum replaces its list.
				if(course_map == null){
					course_map = new HashMap<Integer, ArrayList<CourseConstants.Course>>();
					CoreInitializer.getStorageManager().saveMemoryData(CourseConstants.CacheKeys.COURSE_DATA_KEY, course_map);
				}
				course_map.put(pageNum, items);
				result.data = course_map;
				result.code = 200;
				CoreInitializer.getStorageManager().saveMemoryData(CourseConstants.CacheKeys.COURSE_TOTAL_COUNT_KEY, totalCount);
			}
		} catch (Exception e) {
			result.data = null;
			result.code = -1;
			e.printStackTrace();
		} 
		return result;
	}
	/**
	 * Non-object entries are skipped, and a null or empty array gives an empty list. name and
	 * several other Course fields are not read here and stay null or 0.
	 */
	private ArrayList<CourseConstants.Course> parseCourseList(JSONArray array){
		ArrayList<Course> items = new ArrayList<CourseConstants.Course>();
		if(array != null && array.length() > 0){
			for(int i = 0; i < array.length(); i ++){
				JSONObject object = array.optJSONObject(i);
				if(object != null){
					Course item = new Course();
					item.courseSid = object.optString("courseSid");
					item.courseStatusText = object.optString("course_status_text");
					item.courseStatusCode = object.optInt("course_status_code");
					item.poster = object.optString("poster");
					item.bannerImage = object.optString("bannerImage");
					item.memberInfo = parseMemberInfo(object.optJSONObject("memberInfo"));
					item.linkType = object.optInt("linkType");
					item.linkValue = object.optString("linkValue");
					item.totalProcess = object.optInt("total_process");
					items.add(item);
				}
			}
		}
		return items;
	}
	
	/**
	 * Never returns null: without a memberInfo object the caller gets an instance with null
	 * strings and status 0.
	 */
	private MemberInfo parseMemberInfo(JSONObject object){
		MemberInfo info = new MemberInfo();
		if(object != null){
			info.tip = object.optString("tip4TV");
			info.memberStatus = object.optInt("member_status");
			info.code = object.optString("code");
		}
		return info;
	}
}
