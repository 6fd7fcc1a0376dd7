/*
 * Builds and sends the two paged finished-history requests, pairing each URL with the task that
 * parses its reply. Both share the parameters from buildCommonParams, switch to a /security path
 * when an account is logged in, and hand the caller's feedback to AccessTokenHttpRequests along
 * with the task.
 */
package com.app.kids.history.course;

import android.content.Context;

import com.app.tools.SystemInfo;
import com.lib.account.AccountManager;
import com.lib.account.http.AccessTokenHttpRequests;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.quadarix.android.App;

/**
 * 儿童课程请求
 * 
 */
public class KidsCourseHttpRequest extends RequestUtils {
    private static final String TAG = "KidsCourseHttpRequest";

    public static void requestFinishedCourses(Context context, EventParams.Feedback feedback, int pageNum, int pageSize) {
        // Logged-in users hit the /security variant; userType in the common parameters reflects
        // the same check as "1" or "0".
        String path = AccountManager.getInstance().isLoggedIn() ? "/security/kidsEdu/userCenter/course/finishedCourses"
                : "/kidsEdu/userCenter/course/finishedCourses";

        UrlBuilder builder = buildCommonParams();
        builder.addParam("pageNum", pageNum);
        builder.addParam("pageSize", pageSize);

        // The host comes from the "uc" domain entry; page number and size are appended after the
        // common parameters.
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), path, builder);

        // 地址中带有accessToken，日志只打印路径
        Logger.getInstance().log(TAG, "requestFinishedCourse: path is =>" + path);
        AccessTokenHttpRequests.getInstance().request(url, new FinishedCourseTask(), feedback, 1);
    }

    public static void requestFinishedSubjects(Context context, EventParams.Feedback feedback, int pageNum, int pageSize) {
        // Same pattern as requestFinishedCourses, but the reply is parsed by FinishedSubjectTask.
        String path = AccountManager.getInstance().isLoggedIn() ? "/security/kidsEdu/userCenter/course/finishedSubjectDetail"
                : "/kidsEdu/userCenter/course/finishedSubjectDetail";

        UrlBuilder builder = buildCommonParams();
        builder.addParam("pageNum", pageNum);
        builder.addParam("pageSize", pageSize);

        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), path, builder);

        // 地址中带有accessToken，日志只打印路径
        Logger.getInstance().log(TAG, "requestFinishedCourseSubject: path is =>" + path);
        AccessTokenHttpRequests.getInstance().request(url, new FinishedSubjectTask(), feedback, 1);
    }

    /**
     * Collects user, device, app version and token parameters shared by both calls; a fresh
     * builder is returned each time, so paging parameters never leak between requests.
     */
    private static UrlBuilder buildCommonParams() {
        UrlBuilder builder = new UrlBuilder();
        builder.addParam("userType", getUserType());
        builder.addParam("deviceId", DeviceInfo.getDeviceId());
        builder.addParam("accountId", getAccountId());
        builder.addParam("babyId", getBabyId());
        builder.addParam("appVersion", SystemInfo.getAppVersion(App.instance));
        builder.addParam("accessToken", DeviceInfo.getAccountToken());

        return builder;
    }

    private static String getUserType() {
        return AccountManager.getInstance().isLoggedIn() ? "1" : "0";
    }

    /**
     * Null account or baby ids are sent as empty strings instead of being left out.
     */
    private static String getAccountId() {
        String accountId = AccountManager.getInstance().getAccountId();
        return accountId == null ? "" : accountId;
    }

    private static String getBabyId() {
        String babyId = AccountManager.getInstance().getBabyAccountId();
        return babyId == null ? "" : babyId;
    }
}
