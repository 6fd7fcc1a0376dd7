/*
 * Builds and sends the course-center and membership requests as static methods, each handing a URL
 * and a parser object to AccessTokenHttpRequests. Course-center methods pick the /security path
 * when logged in and start from commonParams. Membership methods use the "vip" domain with a small
 * parameter map instead. Several methods check the in-memory store first, and on a hit they report
 * "cacheData" feedback with null data and send nothing. The caller then reads the data from the
 * store under the same key.
 */
package com.app.basic.myCourse.network;

import android.content.Context;

import com.app.basic.R;
import com.app.basic.myCourse.model.CourseConstants;
import com.app.basic.myCourse.model.CourseConstants.Course;
import com.app.basic.myCourse.model.CourseConstants.CourseSubject;
import com.app.tools.SystemInfo;
import com.lib.account.AccountManager;
import com.lib.account.http.AccessTokenHttpRequests;
import com.lib.core.CoreInitializer;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.quadarix.android.App;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CourseHttpRequest extends RequestUtils {
	private static final String TAG = "KidsCourseHttpRequest";

	/**
	 * 请求首页课程列表
	 * @param pageNo
	 * @param pageSize
	 * @param callBack
	 */
	public static void requestCourseList(int pageNo, int pageSize, EventParams.Feedback callBack){
		// A cache hit needs a non-empty list for pageNo; a missing or empty page falls through to
		// the network. The feedback on a hit passes action -1 and no data. CourseListParser fills
		// this same map per pageNum, so a page counts as cached once its response parses.
		Map<Integer, ArrayList<CourseConstants.Course>> course_map = (Map<Integer, ArrayList<Course>>) CoreInitializer.
				getStorageManager().getMemoryData(CourseConstants.CacheKeys.COURSE_DATA_KEY);
		if(course_map != null && course_map.get(pageNo) != null && course_map.get(pageNo).size() > 0){
			if(callBack != null){
				callBack.processFeedback(-1, "cacheData", true, null);
			}
			return;
		}else{
			// This path comes from string resources rather than CourseConstants; being logged in
			// swaps it for the security resource.
			String path = ResManager.getInstance().getString(R.string.kids_total_course);
			if(AccountManager.getInstance().isLoggedIn()){
				path = ResManager.getInstance().getString(R.string.kids_total_course_security);
			}
			UrlBuilder params = commonParams();
			params.addParam("pageNum", pageNo);
			params.addParam("pageSize", pageSize);
			String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), path, params);
			AccessTokenHttpRequests.buildCommonParams().request(url, new CourseListParser(), callBack, 1);
		}
	}
	/**
	 * 请求每课段 主题列表
	 * @param courseSid
	 * @param pageNo
	 * @param pageSize
	 * @param callBack
	 */
	public static void requestSubjectList(String courseSid, int pageNo, int pageSize, EventParams.Feedback callBack){
		// Same cache rule as requestCourseList, checked against NORMAL_COURSE_SUBJECT_DATA_KEY;
		// the lookup uses pageNo alone.
		Map<Integer, ArrayList<CourseConstants.CourseSubject>> course_map = (Map<Integer, ArrayList<CourseConstants.CourseSubject>>) CoreInitializer.
				getStorageManager().getMemoryData(CourseConstants.CacheKeys.NORMAL_COURSE_SUBJECT_DATA_KEY);
		if(course_map != null && course_map.get(pageNo) != null && course_map.get(pageNo).size() > 0){
			if(callBack != null){
				callBack.processFeedback(-1, "cacheData", true, null);
			}
			return ;
		}else{
			String path = ResManager.getInstance().getString(R.string.kids_total_subject);
			if(AccountManager.getInstance().isLoggedIn()){
				path = ResManager.getInstance().getString(R.string.kids_total_subject_security);
			}
			UrlBuilder params = commonParams();
			params.addParam("courseSid", courseSid);
			params.addParam("pageNum", pageNo);
			params.addParam("pageSize", pageSize);
			String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), path, params);
			// CourseDetailTask gets two keys, a course-level key and a subject-page key.
			// requestCurrentCourse passes a different pair to the same task type.
			AccessTokenHttpRequests.buildCommonParams().request(url, new CourseDetailTask(CourseConstants.CacheKeys.NORMAL_COURSE_DATA_KEY, 
					CourseConstants.CacheKeys.NORMAL_COURSE_SUBJECT_DATA_KEY), 
					callBack, 1);
		}
	}
	/**
	 * 获取会员banner
	 * @param callBack
	 */
	public static void requestMemberBanner(EventParams.Feedback callBack, int action){
		// Any non-null cached value counts as a hit, even an empty list. Without a callback the
		// request is sent anyway.
		ArrayList<Course> items = (ArrayList<Course>) CoreInitializer.
				getStorageManager().getMemoryData(CourseConstants.CacheKeys.MEMBER_BANNER_DATA_KEY);
		if(items != null && callBack != null){
			callBack.processFeedback(action, "cacheData", true, null);//有缓存
		}else{
			String memberBannerPath = ResManager.getInstance().getString(R.string.kids_member_banner);
			// This uses the "vip" service domain and a plain parameter map instead of
			// commonParams, so none of this class's account or device query parameters are added
			// here.
			String url = UrlBuilder.formatUrl(DomainUtil.getServiceDomain("vip"), 
					memberBannerPath, null);
			Map<String, String> params = new HashMap<String, String>();
			params.put("version", "1");
			params.put("bannerType", "3");
			params.put("accountinfo_with_logined", "true");
			Logger.getInstance().log(TAG, "requestMemberBanner: url is =>"+url);
			AccessTokenHttpRequests.buildCommonParams().request(url, params, new MemberBannerParser(), callBack, 4);
		}
	}
	/**
	 * 获取会员套餐
	 * @param callBack
	 */
	public static void requestMemberPackage(EventParams.Feedback callBack, int action){
		// Same cache rule as requestMemberBanner, checked against MEMBER_PACKAGE_DATA_KEY; only
		// version=1 is sent.
		ArrayList<Course> items = (ArrayList<Course>) CoreInitializer.
				getStorageManager().getMemoryData(CourseConstants.CacheKeys.MEMBER_PACKAGE_DATA_KEY);
		if(items != null && callBack != null){
			callBack.processFeedback(action, "cacheData", true, null);//有缓存
		}else{
			String memberAuthorityPath = ResManager.getInstance().getString(R.string.kids_member_authority);
			String url = UrlBuilder.formatUrl(DomainUtil.getServiceDomain("vip"), 
					memberAuthorityPath, null);
			Map<String, String> params = new HashMap<String, String>();
			params.put("version", "1");
			AccessTokenHttpRequests.buildCommonParams().request(url, params, new MemberPackageParser(), callBack, 4);
		}
	}
	
	/**
	 * 拉取当前课程主题列表(进行时)
	 * @param callBack
	 * @param action
	 * @param offset
	 * @param limit
	 */
	public static void requestCurrentCourse(Context ctx, EventParams.Feedback callBack, int action, int offset, int limit){
		// offset serves both as the cache page key and as pageNum, so it is a page number, not an
		// item offset. On a hit the caller's own action is echoed back.
		Map<Integer, ArrayList<CourseConstants.CourseSubject>> course_map = (Map<Integer, ArrayList<CourseSubject>>) CoreInitializer.
				getStorageManager().getMemoryData(CourseConstants.CacheKeys.COURSE_SUBJECT_DATA_KEY);
		if(course_map != null && course_map.get(offset) != null && course_map.get(offset).size() > 0){
			if(callBack != null){
				callBack.processFeedback(action, "cacheData", true, null);
			}
			return ;
		}else{
			String path  = CourseConstants.CURRENT_COURSE_PATH;
			if(AccountManager.getInstance().isLoggedIn()){
				path = CourseConstants.CURRENT_COURSE_SECURITY_PATH;
			}
			UrlBuilder params = commonParams();
			params.addParam("pageNum", offset);
			params.addParam("pageSize", limit);
			String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), path, params);
			Logger.getInstance().log(TAG, "requestCurrentCourse: path is =>"+path);
			AccessTokenHttpRequests.buildCommonParams().request(url, new CourseDetailTask(CourseConstants.CacheKeys.CURRENT_COURSE_DATA_KEY, 
					CourseConstants.CacheKeys.COURSE_SUBJECT_DATA_KEY), callBack, 1);
		}
	}
	/**
	 * 获取已完成课程列表（自课程上线以来）
	 * @param ctx
	 * @param callBack
	 * @param action
	 * @param offset
	 * @param limit
	 */
	public static void requestFinishedCourse(Context ctx, EventParams.Feedback callBack, int action, int offset, int limit){
		// No cache check here: each call sends a request.
		String path  = CourseConstants.COMPLETED_COURSES_PATH;
		if(AccountManager.getInstance().isLoggedIn()){
			path = CourseConstants.COMPLETED_COURSES_SECURITY_PATH;
		}
		UrlBuilder params = commonParams();
		params.addParam("pageNum", offset);
		params.addParam("pageSize", limit);
		String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), path, params);
		Logger.getInstance().log(TAG, "requestFinishedCourse: path is =>"+path);
		AccessTokenHttpRequests.buildCommonParams().request(url, new FinishedCourseParser(), callBack, 1);

	}
	/**
	 * 获取已完成完整课程（自课程上线以来） 
	 * @param ctx
	 * @param callBack
	 * @param action
	 * @param offset
	 * @param limit
	 */
	public static void requestFinishedCourseSubject(Context ctx, EventParams.Feedback callBack, int action, int offset, int limit){
		String path  = CourseConstants.COMPLETED_SUBJECT_DETAIL_PATH;
		if(AccountManager.getInstance().isLoggedIn()){
			path = CourseConstants.COMPLETED_SUBJECT_DETAIL_SECURITY_PATH;
		}
		UrlBuilder params = commonParams();
		params.addParam("pageNum", offset);
		params.addParam("pageSize", limit);
		String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), path, params);
		Logger.getInstance().log(TAG, "requestFinishedCourseSubject: path is =>"+path);
		AccessTokenHttpRequests.buildCommonParams().request(url, new FinishedSubjectParser(), callBack, 1);
	}
	/**
	 * 获取课程筛选条件
	 * @param ctx
	 * @param callBack
	 * @param action
	 */
	public static void requestFilterChoices(Context ctx, EventParams.Feedback callBack, int action){
		String path  = CourseConstants.TAGS_PATH;
		if(AccountManager.getInstance().isLoggedIn()){
			path = CourseConstants.TAGS_SECURITY_PATH;
		}
		// Only the common parameters are sent, with no paging.
		String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), path, commonParams());
		Logger.getInstance().log(TAG, "requestFilterChoices: path is =>"+path);
		AccessTokenHttpRequests.buildCommonParams().request(url, new FilterChoicesParser(), callBack, 1);
	}
	/**
	 * 获取筛选课程
	 * @param ctx
	 * @param callBack
	 * @param action
	 * @param filter_code
	 * @param pageSize
	 * @param pageIndex
	 */
	public static void requestFilterResults(Context ctx, EventParams.Feedback callBack, int action, 
			String filter_code, int pageSize, int pageIndex){
		String path  = CourseConstants.FILTERS_PATH;
		if(AccountManager.getInstance().isLoggedIn()){
			path = CourseConstants.FILTERS_SECURITY_PATH;
		}
		UrlBuilder params = commonParams();
		params.addParam("pageSize", pageSize);
		params.addParam("pageIndex", pageIndex + filter_code);
		String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), path, params);
		Logger.getInstance().log(TAG, "requestFilterResults: path is =>"+path);
		AccessTokenHttpRequests.buildCommonParams().request(url, new FilterResultsParser(), callBack, 1);
	}
	
	/**
	 * Built fresh on each call, so a login or logout takes effect on the next request. Example: a
	 * logged-out device sends userType=0 with empty accountId and babyId.
	 */
	private static UrlBuilder commonParams() {
		UrlBuilder params = new UrlBuilder();
		params.addParam("userType", CourseHttpRequest.userType());
		params.addParam("deviceId", DeviceInfo.getDeviceId());
		params.addParam("accountId", CourseHttpRequest.accountId());
		params.addParam("babyId", CourseHttpRequest.babyId());
		String application = SystemInfo.getVersionName(App.instance);
		params.addParam("appVersion", application);
		params.addParam("accessToken", DeviceInfo.getAccountToken());
		return params;
	}
	
	private static String userType() {
		return AccountManager.getInstance().isLoggedIn() ? "1" : "0";
	}
	
	/**
	 * A null id becomes an empty string, so the value added is never null.
	 */
	private static String accountId() {
		String sid = AccountManager.getInstance().getLoginUid();
		return sid == null ? "" : sid;
	}
	
	private static String babyId() {
		String sid = AccountManager.getInstance().getBabyAccountId();
		return sid == null ? "" : sid;
	}
}
