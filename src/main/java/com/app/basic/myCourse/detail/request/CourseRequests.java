/*
 * Builds user-center course request URLs and sends them through AccessTokenHttpRequests with a
 * parser and the caller's feedback. The three paged methods first look up an in-memory map keyed
 * by page number. When that page already holds items, they report to the feedback, if one is
 * given, without any network call. Otherwise each one picks an endpoint from string resources,
 * switching to its security variant when an account is logged in. It then adds the shared identity
 * and paging parameters from one of the three builders and formats the URL against the uc domain.
 * requestMainCourse differs: its path comes from getUserCenterPath, and its parameters go as a
 * map.
 */
package com.app.basic.myCourse.detail.request;

import android.text.TextUtils;

import com.app.basic.R;
import com.app.basic.myCourse.network.CourseContentParser;
import com.app.basic.myCourse.network.FinishedCourseContentParser;
import com.app.basic.myCourse.network.FinishedSubjectParser;
import com.app.basic.myCourse.network.StatusParser;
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

/**
 * Builds and sends the user-center course requests. The endpoint path and userType both depend on
 * whether an account is logged in.
 */
public class CourseRequests extends RequestUtils {
    /**
     * Used only for the URL log line in requestCourseContent.
     */
    private static final String TAG = "LearnHomeRequests";

    /**
     * Never returns null, so the value can be put straight into request parameters.
     */
    public static String getAccessToken() {
        String accessToken = AccountManager.getInstance().getAccessToken();
        return accessToken == null ? "" : accessToken;
    }

    /**
     * 从U中心请求主课程
     */
    public static void requestMainCourse(String courseSid, String learnAgain, EventParams.Feedback feedback) {
        // The %s placeholder is filled with the uc domain, so a logged-in user posts to that
        // domain followed by /security/kidsEdu/userCenter/course/mainCourse.
        String urlTemplate = "%s" + getUserCenterPath() + "/course/mainCourse";
        final String url = String.format(urlTemplate, DomainUtil.getDomain("uc"));

        // Unlike the paged requests, these parameters travel as a map handed to the request call
        // rather than being formatted into the URL. This method also never consults an in-memory
        // cache.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userType", getUserType());
        paramMap.put("deviceId", getDeviceId());
        paramMap.put("accountId", getAccountId());
        paramMap.put("babyId", getBabyId());
        paramMap.put("learn_again", learnAgain);
        paramMap.put("courseSid", courseSid);
        paramMap.put("appVersion", getAppVersionName());
        paramMap.put("accessToken", getAccessToken());
        AccessTokenHttpRequests.getInstance().request(url, paramMap, new StatusParser(), feedback, 2);
    }

    private static String getAppVersionName() {
        return DeviceInfo.getVersionName(DeviceInfo.getContext());
    }

    private static String getDeviceId() {
        return DeviceInfo.getDeviceId();
    }

    /**
     * Logged-in users are sent as "1" and guests as "0". Any other code that compares against "1"
     * depends on these exact strings.
     */
    private static String getUserType() {
        if (AccountManager.getInstance().isLoggedIn()) {
            return "1";
        } else {
            return "0";
        }
    }

    private static String getAccountId() {
        // A missing uid is sent as an empty string, so the value put into parameters is never
        // null.
        String accountId = AccountManager.getInstance().getLoginUid();
        return accountId == null ? "" : accountId;
    }

    private static String getBabyId() {
        String babyId = AccountManager.getInstance().getBabyAccountId();
        return babyId == null ? "" : babyId;
    }

    /**
     * Logged-in users are routed under the /security prefix, matching the *_security URL resources
     * used below.
     */
    private static String getUserCenterPath() {
        String centerPath = "/kidsEdu/userCenter";
        // The path goes through getUserType rather than asking the account manager directly, so
        // the path and the userType parameter are decided by the same login test.
        if ("1".equals(getUserType())) {
            centerPath = "/security/kidsEdu/userCenter";
        }
        return centerPath;
    }

    private static String getStringRes(int id) {
        return ResManager.getInstance().getString(id);
    }

    /**
     * 公共参数
     *
     * @param courseSid //课程Sid
     */
    private static UrlBuilder buildCourseParams(String courseSid, int pageNum, int pageSize) {
        // Unlike requestMainCourse, these builders take appVersion from SystemInfo and the token
        // from DeviceInfo.getAccountToken, not from AccountManager.
        UrlBuilder params = new UrlBuilder();
        // Login state is read again here, so userType reflects the moment the URL is built.
        params.addParam("userType", getUserType());
        params.addParam("deviceId", DeviceInfo.getDeviceId());
        params.addParam("accountId", getAccountId());
        params.addParam("babyId", getBabyId());
        params.addParam("appVersion", SystemInfo.getAppVersion(App.instance));
        params.addParam("accessToken", DeviceInfo.getAccountToken());
        params.addParam("pageNum", pageNum);
        params.addParam("pageSize", pageSize);
        params.addParam("courseSid", courseSid);
        return params;
    }

    /**
     * @param courseSid        //课程Sid
     * @param courseSubjectSid //栏目
     */
    private static UrlBuilder buildCourseSubjectParams(String courseSid, String courseSubjectSid, int pageNum, int pageSize) {
        // Same fields as buildCourseParams plus courseSubjectSid. It is used only for finished and
        // completed content.
        UrlBuilder params = new UrlBuilder();
        params.addParam("userType", getUserType());
        params.addParam("deviceId", DeviceInfo.getDeviceId());
        params.addParam("accountId", getAccountId());
        params.addParam("babyId", getBabyId());
        params.addParam("appVersion", SystemInfo.getAppVersion(App.instance));
        params.addParam("accessToken", DeviceInfo.getAccountToken());
        params.addParam("pageNum", pageNum);
        params.addParam("pageSize", pageSize);
        params.addParam("courseSid", courseSid);
        params.addParam("courseSubjectSid", courseSubjectSid);
        return params;
    }

    /**
     * @param courseSid        //课程Sid
     * @param courseSubjectSid //栏目
     */
    private static UrlBuilder buildSubjectParams(String courseSid, String courseSubjectSid, int mainSubject, int pageNum, int pageSize) {
        // Also adds mainSubject. Only requestCourseContent uses this builder.
        UrlBuilder params = new UrlBuilder();
        params.addParam("userType", getUserType());
        params.addParam("deviceId", DeviceInfo.getDeviceId());
        params.addParam("accountId", getAccountId());
        params.addParam("babyId", getBabyId());
        params.addParam("appVersion", SystemInfo.getAppVersion(App.instance));
        params.addParam("accessToken", DeviceInfo.getAccountToken());
        params.addParam("pageNum", pageNum);
        params.addParam("pageSize", pageSize);
        params.addParam("courseSid", courseSid);
        params.addParam("courseSubjectSid", courseSubjectSid);
        params.addParam("mainSubject", mainSubject);
        return params;
    }

    /**
     * 课程和栏目列表信息
     */
    public static void requestCourseContent(String productCode, String courseSid, String courseSubjectSid, int mainSubject, int pageNum, int pageSize, EventParams.Feedback feedback) {
        // When the current-content map already holds a non-empty list for this page, no request is
        // sent. If the map lacks the page or the list is empty, the code falls through to the
        // network; for example, a cached page 1 is answered at once while page 2 is fetched.
        Object object = CoreInitializer.getStorageManager().getMemoryData("KEY_COURSE_CONTENT_DATA");
        if (object != null) {
            // The cache map is keyed by the page number, autoboxed to an Integer. Keys stored any
            // other way would never be found.
            ArrayList cache = (ArrayList) ((Map) object).get(pageNum);
            if (cache != null && cache.size() > 0) {
                if (feedback != null) {
                    // A cache hit is reported through the same feedback a network response uses,
                    // with code -1, the tag "cacheData", a true flag and no payload, so the data
                    // itself must come from the in-memory map.
                    feedback.processFeedback(-1, "cacheData", true, null);
                }
                return;
            }
        }
        String uri = null;
        // An empty courseSid selects the subject-detail endpoint; otherwise the current-subject
        // endpoint is used. Either way, login switches it to the security variant.
        if (TextUtils.isEmpty(courseSid)) {
            uri = getStringRes(R.string.kids_subject_detail_normal);
            if (AccountManager.getInstance().isLoggedIn()) {
                uri = getStringRes(R.string.kids_subject_detail_security);
            }
        } else {
            uri = getStringRes(R.string.kids_current_subject_normal);
            if (AccountManager.getInstance().isLoggedIn()) {
                uri = getStringRes(R.string.kids_current_subject_security);
            }
        }
        // courseSid is sent even when it is empty, because the empty case only changes which
        // endpoint is used.
        UrlBuilder params = buildSubjectParams(courseSid, courseSubjectSid, mainSubject, pageNum, pageSize);
        uri = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), uri, params);
        // the query string carries the access token, so only the part before it is logged
        String logUrl = uri;
        // uri can be null if formatting fails, so the index stays -1 and the whole value is logged
        // unchanged.
        int queryStart = uri == null ? -1 : uri.indexOf('?');
        // For a value such as path?userType=1&accessToken=..., only the part before the question
        // mark is logged.
        if (queryStart >= 0) {
            logUrl = uri.substring(0, queryStart);
        }
        Logger.getInstance().log(TAG, "requestTodayCourse: url is =>" + logUrl);
        // productCode is handed to the parser. The parameters are already formatted into uri, so
        // no param map is passed here.
        AccessTokenHttpRequests.getInstance().request(uri, new CourseContentParser(productCode), feedback, 1);
    }

    /**
     * 课程和栏目列表信息
     */
    public static void requestFinishedCourseContent(String productCode, String courseStatus, String courseSid, String courseSubjectSid, int pageNum, int pageSize, EventParams.Feedback feedback) {
        // Uses the same cache short-cut as requestCourseContent, but against the finished-content
        // map.
        Object object = CoreInitializer.getStorageManager().getMemoryData("KEY_FINISHED_COURSE_CONTENT_DATA");
        if (object != null) {
            ArrayList cache = (ArrayList) ((Map) object).get(pageNum);
            if (cache != null && cache.size() > 0) {
                if (feedback != null) {
                    feedback.processFeedback(-1, "cacheData", true, null);
                }
                return;
            }
        }
        String uri = null;
        // Only the exact string "completed" selects the completed-content endpoint. "finished",
        // any other status and null all use the finished-subject endpoint.
        if ("completed".equals(courseStatus)) {
            uri = getStringRes(R.string.kids_completed_content_detail_normal);
            if (AccountManager.getInstance().isLoggedIn()) {
                uri = getStringRes(R.string.kids_completed_content_detail_security);
            }
        } else {
            uri = getStringRes(R.string.kids_finished_subject_normal);
            if (AccountManager.getInstance().isLoggedIn()) {
                uri = getStringRes(R.string.kids_finished_subject_security);
            }
        }
        // No mainSubject is sent here, and the parser gets productCode in the same role as in
        // requestCourseContent.
        UrlBuilder params = buildCourseSubjectParams(courseSid, courseSubjectSid, pageNum, pageSize);
        uri = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), uri, params);
        AccessTokenHttpRequests.getInstance().request(uri, new FinishedCourseContentParser(productCode), feedback, 1);
    }

    /**
     * 获取已完成课程列表
     */
    public static void requestFinishedCourseSubjects(String courseStatus, String courseSid, int pageNum, int pageSize, EventParams.Feedback feedback) {
        // Subject lists use their own lower-case key, separate from the content maps, but the
        // cache short-cut works the same way.
        Object object = CoreInitializer.getStorageManager().getMemoryData("key_finished_course_subjects");
        if (object != null) {
            Map finishedCourseSubjects = (Map) object;
            ArrayList subjects = (ArrayList) finishedCourseSubjects.get(pageNum);
            if (subjects != null && subjects.size() > 0) {
                if (feedback != null) {
                    feedback.processFeedback(-1, "cacheData", true, null);
                }
                return;
            }
        }
        String uri = null;
        if ("completed".equals(courseStatus)) {
            uri = getStringRes(R.string.kids_completed_subject_detail_normal);
            if (AccountManager.getInstance().isLoggedIn()) {
                uri = getStringRes(R.string.kids_completed_subject_detail_security);
            }
        } else {
            uri = getStringRes(R.string.kids_finished_course_normal);
            if (AccountManager.getInstance().isLoggedIn()) {
                uri = getStringRes(R.string.kids_finished_course_security);
            }
        }
        // Only the course sid identifies the query here, so no subject sid or mainSubject is sent.
        UrlBuilder params = buildCourseParams(courseSid, pageNum, pageSize);
        uri = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), uri, params);
        // FinishedSubjectParser takes no product code, unlike the two content parsers.
        AccessTokenHttpRequests.getInstance().request(uri, new FinishedSubjectParser(), feedback, 1);
    }

}
