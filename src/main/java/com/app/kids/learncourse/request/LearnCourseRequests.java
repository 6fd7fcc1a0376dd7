/*
 * Builds and sends the learning-course requests, and answers from the in-memory store when it
 * already holds the data. Each public method takes a path string from resources, joins it to the
 * uc or vodkids domain with query parameters from a builder helper, and hands the URL, callback
 * and a response parser to the inherited getRequest. The vodkids calls take a from value that is
 * passed back as the first feedback argument on a cache hit. All of their parameter builders start
 * from buildCourseListParams.
 */
package com.app.kids.learncourse.request;

import android.text.TextUtils;

import com.app.kids.R;
import com.app.kids.learncourse.model.LearnParkModels.SubjectItem;
import com.app.kids.learncourse.parser.LearnCourseDetailParser;
import com.app.kids.learncourse.parser.LearnCourseListParser;
import com.app.kids.learncourse.parser.LearnCourseSubjectParser;
import com.app.kids.learncourse.parser.LearnParkCourseParser;
import com.app.kids.learncourse.parser.LearnParkListParser;
import com.app.kids.learncourse.parser.LearnParkSubjectParser;
import com.app.kids.learncourse.parser.LearnParkVipParser;
import com.app.tools.SystemInfo;
import com.lib.account.AccountManager;
import com.lib.core.CoreInitializer;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.request.RequestUtils;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.quadarix.android.App;
import com.plugin.res.ResManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class LearnCourseRequests extends RequestUtils {

    private static final String TAG = "LearnCourseRequests";

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;

    public static void requestCourseInfo(EventParams.Feedback callback) {
        String requestUrl = ResManager.getInstance().getString(R.string.path_get_course_info);
        // Sent with an empty parameter builder, so only the domain and path form the URL.
        getRequest(UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), requestUrl, new UrlBuilder()), callback, new LearnCourseListParser());
    }

    public static void requestSubjectInfo(String courseSid, EventParams.Feedback callback) {
        String requestUrl = ResManager.getInstance().getString(R.string.path_get_subject_info);
        getRequest(UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), requestUrl, buildSubjectParams(courseSid)), callback, new LearnCourseSubjectParser());
    }

    public static void requestFilters(String subjectSid, String contentTag, int pageSize, int pageNum, EventParams.Feedback callback) {
        String requestUrl = ResManager.getInstance().getString(R.string.path_get_filters);
        getRequest(UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), requestUrl, buildFilterParams(subjectSid, contentTag, pageSize, pageNum)), callback, new LearnCourseDetailParser());
    }

    public static void requestCourseList(EventParams.Feedback callback, int from) {
        // Any non-null value under the key is delivered, with an empty detail string, in place of
        // a request.
        if (tryFeedFromMemory(from, callback, "KEY_NEW_LEARN_PARK_COURSE_DATA")) {
            return;
        }

        String requestUrl = ResManager.getInstance().getString(R.string.path_get_course_list);
        getRequest(UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"), requestUrl, buildCourseListParams()), callback, from, new LearnParkCourseParser());
    }

    public static void requestCourseDetail(String courseId, EventParams.Feedback callback, int from) {
        // The cache maps course id to subject list. On a hit the whole map is delivered, not the
        // single list, so the callback must pick the course out of it.
        if (getCachedSubjectList(courseId) != null) {
            callback.processFeedback(from, "success", true,
                    CoreInitializer.getStorageManager().getMemoryData("KEY_NEW_LEARN_PARK_COURSE_SUBJECT_LIST_DATA"));
            return;
        }

        String requestUrl = ResManager.getInstance().getString(R.string.path_get_course_detail);
        getRequest(UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"), requestUrl, buildCourseDetailParams(courseId)), callback, from, new LearnParkSubjectParser());
    }

    public static void requestCourseVipList(String subjectId, EventParams.Feedback callback, int from) {
        // An empty subjectId also skips the request. In both cases the callback receives the value
        // stored under the course-subject-list key.
        if (getCachedVipList(subjectId) != null || TextUtils.isEmpty(subjectId)) {
            callback.processFeedback(from, "success", true,
                    CoreInitializer.getStorageManager().getMemoryData("KEY_NEW_LEARN_PARK_COURSE_SUBJECT_LIST_DATA"));
            return;
        }

        String requestUrl = ResManager.getInstance().getString(R.string.path_get_course_vip_list);
        // The subjectId goes only to the parser; the URL carries the fixed dataType topBarButton
        // instead.
        getRequest(UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"), requestUrl, buildVipParams("topBarButton")), callback, from, new LearnParkVipParser(subjectId));
    }

    public static void requestCourseSubjectList(String subjectId, int pageSize, int pageNum, EventParams.Feedback callback, int from) {
        // On a hit only the subjectId is delivered, and the page list itself stays in the store.
        if (getProgressList(subjectId, pageNum) != null) {
            callback.processFeedback(from, "success", true, subjectId);
            return;
        }

        String requestUrl = ResManager.getInstance().getString(R.string.path_get_course_subject_list);
        getRequest(UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"), requestUrl, buildCourseSubjectParams(subjectId, pageSize, pageNum)), callback, from, new LearnParkListParser(subjectId));
    }

    /**
     * Returns true after delivering cached data so the caller can skip the request; when the store
     * holds null, nothing is delivered and false is returned.
     */
    private static boolean tryFeedFromMemory(int from, EventParams.Feedback callback, String key) {
        Object data = CoreInitializer.getStorageManager().getMemoryData(key);
        if (data != null) {
            callback.processFeedback(from, "", true, data);
            return true;
        }

        return false;
    }

    /**
     * Looks up a two-level map keyed first by subject code, then by page number. With {"s1": {1:
     * list}}, ("s1", 1) returns list, while ("s1", 2) or ("s2", 1) returns null and leads to a
     * request.
     */
    private static ArrayList<RouterInfo> getProgressList(String subjectCode, int pageNum) {
        ArrayList<RouterInfo> list = null;

        Map<String, Map<Integer, ArrayList<RouterInfo>>> progressMap = (Map<String, Map<Integer, ArrayList<RouterInfo>>>) CoreInitializer.getStorageManager().getMemoryData(
                "KEY_NEW_LEARN_PARK_LIST_PROG");
        if (progressMap != null && progressMap.containsKey(subjectCode)) {
            Map<Integer, ArrayList<RouterInfo>> progressList = progressMap.get(subjectCode);
            if (progressList != null && progressList.containsKey(pageNum)) {
                list = progressList.get(pageNum);
            }
        }

        return list;
    }

    private static ArrayList<SubjectItem> getCachedSubjectList(String courseId) {
        Map<String, ArrayList<SubjectItem>> courseList = (Map<String, ArrayList<SubjectItem>>)
                CoreInitializer.getStorageManager().getMemoryData("KEY_NEW_LEARN_PARK_COURSE_SUBJECT_LIST_DATA");
        // A course id that is mapped to null also yields null and counts as a miss.
        return (courseList != null && courseList.containsKey(courseId)) ? courseList.get(courseId) : null;
    }

    private static ArrayList<RouterInfo> getCachedVipList(String courseId) {
        Map<String,ArrayList<RouterInfo>> topData = (Map<String,ArrayList<RouterInfo>>)
                CoreInitializer.getStorageManager().getMemoryData("KEY_NEW_LEARN_PARK_VIP_DATA");

        return (topData != null && topData.containsKey(courseId)) ? topData.get(courseId) : null;
    }

    // <editor-fold defaultstate="collapsed" desc="Build Params">
    private static UrlBuilder buildFilterParams(String subjectSid, String contentTag, int pageSize, int pageIndex) {
        UrlBuilder builder = new UrlBuilder();
        builder.addParam("userType", getUserType());
        builder.addParam("accountId", getAccountId());
        builder.addParam("deviceId", DeviceInfo.getDeviceId());
        builder.addParam("accessToken", DeviceInfo.getAccessToken());
        builder.addParam("appVersion", SystemInfo.getAppVersion(App.instance));
        builder.addParam("subjectSid", subjectSid);
        // The tag is URL-encoded and sent only when it is non-empty; otherwise the parameter is
        // left out.
        if (!TextUtils.isEmpty(contentTag)) {
            builder.addParam("contentTag", URLEncoder.encode(contentTag));
        }
        builder.addParam("pageSize", pageSize);
        // This endpoint names its page parameter pageIndex, while the vodkids subject list uses
        // pageNum.
        builder.addParam("pageIndex", pageIndex);
        return builder;
    }

    private static UrlBuilder buildSubjectParams(String courseSid) {
        UrlBuilder builder = new UrlBuilder();
        builder.addParam("courseSid", courseSid);
        return builder;
    }

    /**
     * The shared base for every vodkids request: the app version, plus the risk area code under
     * desc.
     */
    private static UrlBuilder buildCourseListParams() {
        UrlBuilder builder = new UrlBuilder();
        builder.addParam("appVersion", SystemInfo.getAppVersion(App.instance));
        builder.addParam("desc", AppShareManager.getInstance().getRiskAreaCode());
        return builder;
    }

    private static UrlBuilder buildCourseDetailParams(String courseSid) {
        UrlBuilder urlBuilder = buildCourseListParams();
        urlBuilder.addParam("courseSid", courseSid);
        return urlBuilder;
    }

    private static UrlBuilder buildVipParams(String dataType) {
        UrlBuilder urlBuilder = buildCourseListParams();
        urlBuilder.addParam("dataType", dataType);
        return urlBuilder;
    }

    private static UrlBuilder buildCourseSubjectParams(String subjectId, int pageSize, int pageNum) {
        UrlBuilder urlBuilder = buildCourseListParams();
        urlBuilder.addParam("courseSubjectSid", subjectId);
        urlBuilder.addParam("pageSize", pageSize);
        urlBuilder.addParam("pageNum", pageNum);
        return urlBuilder;
    }

    // </editor-fold>

    private static String getUserType() {
        // Sent as the string "1" when the user is logged in and "0" otherwise.
        return AccountManager.getInstance().isLoggedIn() ? "1" : "0";
    }

    private static String getAccountId() {
        String id = AccountManager.getInstance().getAccountId();
        // A missing account id becomes an empty string, so the parameter is still added.
        return id == null ? "" : id;
    }

}
