/*
 * Builds user-center request URLs and sends them. Each URL uses the "uc" domain plus a path from
 * resources or a hard-coded path. Account, baby and device values are attached as parameters, and
 * null ids become empty strings. Results go to the caller's Feedback after a parser task.
 */
package com.app.ucenter.common;

import com.app.ucenter.R;
import com.app.ucenter.parser.BabyDefaultDataMergeParser;
import com.app.ucenter.parser.CourseRecommendParser;
import com.app.ucenter.parser.StatusCheckTask;
import com.app.tools.SystemInfo;
import com.lib.account.AccountManager;
import com.lib.account.http.AccessTokenHttpRequests;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.http.JsonTask;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.quadarix.android.App;
import com.plugin.res.ResManager;

import java.util.HashMap;
import java.util.Map;

public class UcenterHttpHelper {

    private static final String TAG = "UcenterHttpHelper";

    /**
     * 根据生日推荐课程接口
     */
    public static void requestCourseInfo(String birthday, EventParams.Feedback feedback) {
        String url = DomainUtil.getDomain("uc");
        String path = ResManager.getInstance().getString(R.string.service_course_recommend);
        // The account id is sent as an empty string when no account is available.
        String courseUrl = UrlBuilder.formatUrl(url, path,
                new UrlBuilder()
                        .addParam("accountId", getAccountIdOrEmpty())
                        .addParam("birthday", birthday));
        Logger.getInstance().log(TAG, "requestCourseInfo: url is =>" + courseUrl);
        RequestUtils.getRequest(courseUrl, feedback, new EventTask[]{new CourseRecommendParser()});
    }

    /**
     * 默认baby合并课程接口
     */
    public static void requestBabyCourseDataMerge(String babyId, EventParams.Feedback feedback) {
        String url = DomainUtil.getDomain("uc");
        String path = ResManager.getInstance().getString(R.string.service_default_baby_data_merge);
        // Besides the device and account ids, adds the app version and an access token for the
        // given baby.
        String accountUrl = UrlBuilder.formatUrl(url, path,
                new UrlBuilder()
                        .addParam("deviceId", DeviceInfo.getDeviceId())
                        .addParam("accountId", getAccountIdOrEmpty())
                        .addParam("appVersion", SystemInfo.getVersionName(App.instance))
                        .addParam("accessToken", DeviceInfo.getAccountToken())
                        .addParam("babyId", babyId));
        // 完整地址含accessToken，日志只记录接口路径
        Logger.getInstance().log(TAG, "requestBabyCourseDataMerge: url is =>" + path);
        RequestUtils.getRequest(accountUrl, feedback, new EventTask[]{new BabyDefaultDataMergeParser()});
    }

    /**
     * 主课程接口
     */
    public static void requestMainCourse(String mSid, String learnAgain, EventParams.Feedback feedback) {
        String url = DomainUtil.getDomain("uc");
        // The path depends on login state. Example: logged in gives
        // "<domain>/security/kidsEdu/userCenter/course/mainCourse".
        String courseUrl = String.format("%s" + getUserCenterPath() + "/course/mainCourse", url);
        HashMap<String, String> params = new HashMap<>();
        params.put("userType", getUserType());
        // The current baby id is sent, not one passed in by the caller.
        params.put("babyId", getBabyIdOrEmpty());
        params.put("learn_again", learnAgain);
        params.put("courseSid", mSid);
        // Sent through the access-token request builder, with StatusCheckTask handling the
        // response.
        AccessTokenHttpRequests.buildCommonParams().request(courseUrl, params, new StatusCheckTask(), feedback, 2);
    }

    /**
     * 接口请求
     *
     * @param task     接口处理操作
     */
    private static void postRequest(JsonTask task, EventParams.Feedback feedback, String url, Map<String, String> params) {
        AccessTokenHttpRequests.buildCommonParams().request(url, params, task, feedback, 2);
    }

    private static String getUserCenterPath() {
        // getUserType returns only "1" or "0", so parseInt cannot fail here. Logged-in users get
        // the /security prefix.
        return 1 == Integer.parseInt(getUserType()) ? "/security/kidsEdu/userCenter" : "/kidsEdu/userCenter";
    }

    // ---------------------------------------------- tool methods
    private static String getUserType() {
        // "1" when logged in, "0" otherwise. This value is sent as userType and also chooses the
        // path.
        return AccountManager.getInstance().isLoggedIn() ? "1" : "0";
    }


    /**
     * Never returns null. The login account falls back to an empty string.
     */
    public static String getSafeIdentity() {
        String account = AccountManager.getInstance().getLoginAccount();
        if (account == null) {
            account = "";
        }
        return account;
    }

    private static String getDeviceKey() {
        // Returns the app version from DeviceInfo.
        return DeviceInfo.getAppVersion(DeviceInfo.getAppContext());
    }

    private static String getAccountIdOrEmpty() {
        String account = AccountManager.getInstance().getAccountId();
        if (account == null) {
            account = "";
        }
        return account;
    }

    private static String getBabyIdOrEmpty() {
        String babyId = AccountManager.getInstance().getBabyAccountId();
        if (babyId == null) {
            babyId = "";
        }
        return babyId;
    }

    private static String getDeviceId() {
        return DeviceInfo.getDeviceId();
    }
}
