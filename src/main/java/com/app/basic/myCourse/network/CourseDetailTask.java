/*
 * Turns a course-detail response into a Course header and a list of CourseSubject entries, then
 * stores both in the in-memory store of CoreInitializer.getStorageManager(). doTask returns true
 * only when the transport code and the JSON status are both 200, a data object is present and the
 * subjects array is non-empty. Every other path, including any thrown exception, returns false.
 * The subject map under subjectsCacheKey lives on across calls, so each successful response adds
 * or replaces one page in it. The parse helpers read fields with opt getters, so a missing field
 * becomes an empty string or 0 instead of failing.
 */
package com.app.basic.myCourse.network;

import com.app.basic.myCourse.model.CourseConstants;
import com.app.basic.myCourse.model.CourseConstants.Course;
import com.app.basic.myCourse.model.CourseConstants.CourseSubject;
import com.app.basic.myCourse.model.CourseConstants.MemberInfo;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a course header and one page of its subjects; the two cache keys are passed in so the
 * same parser serves both current and normal courses.
 */
public class CourseDetailTask extends BaseTask {
	/**
	 * Store key for the single Course header; each successful response replaces the value stored
	 * under it.
	 */
	private String courseCacheKey;
	/**
	 * Store key for a Map from page number to subject list, shared by every page of the same
	 * course kind.
	 */
	private String subjectsCacheKey;
	public CourseDetailTask(String courseCacheKey, String subjectsCacheKey){
		this.courseCacheKey = courseCacheKey;
		this.subjectsCacheKey = subjectsCacheKey;
	}
	@Override
	public boolean doTask() {
		try {
			//处理返回的json数据
			if (requestParams.getCode() != 200){
				return false;
			}
			if (requestParams.getCode() == 200) {
				// The body is parsed only here; malformed JSON, or a status field that is missing
				// or not numeric, throws and ends in false through the catch below.
				JSONObject responseObject = new JSONObject(requestParams.getMessage());
				//根据responseObject内部的状态处理
				if (responseObject.getInt("status") == 200) {
					JSONObject dataObj = responseObject.optJSONObject("data");
					if (dataObj == null) {
						return false;
					}
					Course course = new Course();
					course.courseSid = dataObj.optString("courseSid");
					course.totalRewardsByNow = dataObj.optInt("totalRewardsByNow");
					course.totalProcess = dataObj.optInt("total_process");
					course.name = dataObj.optString("name");
					course.poster = dataObj.optString("poster");
					course.pageNum = dataObj.optInt("pageNum");
					course.totalSubjectCount = dataObj.optInt("totalSubjectCount");
					course.courseType = dataObj.optInt("courseType");
					course.vipType = dataObj.optInt("vipType");
					course.markCode = dataObj.optString("markCode");
					course.changeFlag = dataObj.optInt("changeFlag");
					course.lastCourse = dataObj.optString("lastCourse");
					course.lastCourseSid = dataObj.optString("lastCourseSid");
					// Always yields a MemberInfo object, even when the response has no memberInfo,
					// so callers can read its fields without a null check on memberInfo itself.
					course.memberInfo = parseMemberInfo(dataObj.optJSONObject("memberInfo"));
					JSONArray subjectArray = dataObj.optJSONArray("subjects");
					// A course with no subjects fails, and then the header is not stored either.
					if(subjectArray == null || subjectArray.length() == 0){
						return false;
					}
					ArrayList<CourseSubject> subjects = parseSubjectList(subjectArray);
					@SuppressWarnings("unchecked")
					Map<Integer, ArrayList<CourseSubject>> subjectMap = (Map<Integer, ArrayList<CourseSubject>>) CoreInitializer
							.getStorageManager().getMemoryData(subjectsCacheKey);
					// The new map goes into the store before the put, so later pages add to this
					// same instance instead of replacing it.
					if (subjectMap == null) {
						subjectMap = new HashMap<>();
						CoreInitializer.getStorageManager().saveMemoryData(subjectsCacheKey, subjectMap);
					}
					// Subjects are keyed by the response's pageNum (0 if absent), not by the
					// requested page.
					subjectMap.put(course.pageNum, subjects);
					// The header is stored last, so it is only updated when subjects were stored
					// too.
					CoreInitializer.getStorageManager().saveMemoryData(courseCacheKey, course);
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * With null input the returned info keeps memberStatus 0 and tip and code null; with an object
	 * present, missing string fields become empty strings.
	 */
	private MemberInfo parseMemberInfo(JSONObject object) {
		MemberInfo info = new MemberInfo();
		if (object != null) {
			info.memberStatus = object.optInt("member_status");
			info.tip = object.optString("tip4TV");
			info.code = object.optString("code");
		}
		return info;
	}
	/**
	 * Any exception ends the loop silently, returning only the subjects parsed before it.
	 */
	private ArrayList<CourseSubject> parseSubjectList(JSONArray array){
		ArrayList<CourseSubject> items = new ArrayList<>();
		if(array != null){
			try {
				JSONObject subject_object = null;
				for(int i = 0; i < array.length(); i ++){
					subject_object = array.optJSONObject(i);
					if(subject_object != null){
						// subjectStatus is never read from the response, so it stays 0 for every
						// parsed subject.
						CourseSubject item = new CourseConstants.CourseSubject();
						item.courseSubjectSid = subject_object.optString("courseSubjectSid");
						item.name = subject_object.optString("name");
						item.poster = subject_object.optString("poster");
						item.mainSubject = subject_object.optInt("mainSubject");
						item.subjectProcess = subject_object.optInt("subject_process");
						item.episode = subject_object.optInt("episode");
						item.markCode = subject_object.optString("markCode");
						item.productCode = subject_object.optString("productCode");
						item.memberInfo = parseMemberInfo(subject_object.optJSONObject("memberInfo"));
						item.linkType = subject_object.optInt("linkType");
						item.linkValue = subject_object.optString("linkValue");
						items.add(item);
					}
				}
			} catch (Exception e) {
			}
		}
		return items;
	}
	
}
