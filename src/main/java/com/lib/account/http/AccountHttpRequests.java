/*
 * Builds each request from a host looked up by short key in DomainUtil plus a path string from
 * resources, then sends it through the RequestUtils helpers with one parser per endpoint.
 * Secret-key requests share one static timestamp that spaces them at least five seconds apart, and
 * reloadSecretKeys goes through that same gate after clearing the stored key info. Child-account
 * calls are routed through the AccessTokenHttpRequests singleton, while the refresh, logout,
 * QR-login, merge and default child-account calls are sent directly, so token errors from those
 * reach their callbacks unchanged.
 */
package com.lib.account.http;

import com.app.tools.SystemInfo;
import com.lib.account.AccountManager;
import com.lib.account.BabyLearnManager;
import com.lib.account.R;
import com.lib.am.account.parser.AccountLogoutParser;
import com.lib.am.account.parser.BabyLearnAccountInfoChangeParser;
import com.lib.am.account.parser.BabyLearnAccountListParser;
import com.lib.am.account.parser.AccountMacDataMergeParser;
import com.lib.am.account.parser.DefaultBabyLearnAccountInfoParser;
import com.lib.am.account.parser.DefaultBabyLearnAccountSetParser;
import com.lib.am.account.parser.LoginPollParser;
import com.lib.am.account.parser.LoginQrcodeParser;
import com.lib.am.account.parser.RefreshAccessTokenParser;
import com.lib.am.account.parser.SecretKeyParser;
import com.lib.am.account.parser.StatusCheckTaskWrapper;
import com.lib.member.util.AccountMemberLog;
import com.lib.app.model.DataConstants;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.StorageUtil;
import com.lib.util.UrlBuilder;
import com.plugin.res.ResManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static request builders for the account, secret-key, login-QR and child-account services.
 */
public class AccountHttpRequests extends RequestUtils {
    private static final String TAG = "AccountHttpRequests";

    /**
     * Minimum spacing of 5000 ms between secret-key requests. A second call within that window is
     * dropped, and its callback is never invoked.
     */
    private static final int SECRET_KEY_TIME_GAP = 5 * 1000;
    /**
     * Starts at 0, so the first request of the process always passes the gap check; it is static
     * and shared by every caller of requestSecretKey, including reloadSecretKeys.
     */
    private static long lastSecretKeyTime = 0;

    /**
     * 清除本地安全密钥信息并重新申请。
     */
    public static void reloadSecretKeys() {
        AccountMemberLog.logWarning(TAG, "reloadSecretKeysInfo");

        // The stored key info and the uuid are cleared before the new request is built, so
        // requestSecretKey reads the uuid set here rather than the old one.
        StorageUtil.removeMemory("security_center_secret_info");
        DeviceInfo.setUuid("");

        // This still passes the throttle. If a key request went out in the last 5000 ms, the
        // stored info stays cleared but no new request is sent and refreshBabyInfo is not called.
        requestSecretKey(new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int pageId, String action, boolean success, T data) {
                // Runs whatever the outcome, since success and data are ignored.
                BabyLearnManager.getInstance().refreshBabyInfo();
            }
        });
    }

    /**
     * 申请安全密钥
     */
    public static void requestSecretKey(EventParams.Feedback callback) {

        // Example: a request at 10000 ms stores that time; a call at 13000 gives 3000, which is
        // below 5000, so it is dropped; a call at 15000 gives exactly 5000, which is not below, so
        // it is sent.
        if (System.currentTimeMillis() - lastSecretKeyTime < SECRET_KEY_TIME_GAP) {
            AccountMemberLog.logWarning(TAG, "requestGenerateSecretKey GENERATE_SECRET_KEY_TIME_GAP");
        } else {
            AccountMemberLog.logWarning(TAG, "requestGenerateSecretKey");
            UrlBuilder builder = new UrlBuilder();
            builder.addParam("deviceId", DeviceInfo.getDeviceId());
            builder.addParam("appVersion", SystemInfo.getAppVersion(DeviceInfo.getAppContext()));
            builder.addParam("uuid", DeviceInfo.getUuid());
            // Unlike the other calls here, this one uses the https form of the sc host, and the
            // device, version and uuid values travel in the query string.
            String url = UrlBuilder.formatUrlWithSuffix(DomainUtil.getHttpsDomain("sc"), ResManager.getInstance().getString(R.string.service_generate_secret_key), builder);

            // Timestamp is taken before sending, so the throttle applies even while the first
            // request is still in flight or if it fails.
            lastSecretKeyTime = System.currentTimeMillis();
            getSscHttps(url, new SecretKeyParser(), callback);
        }
    }

    public static void requestLoginQrcode(EventParams.Feedback feedback) {
        UrlBuilder builder = new UrlBuilder();
        // putOpt skips null values, so a logged-out user gives a JSON object without accountId and
        // accessToken instead of an error.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("accountId", AccountManager.getInstance().getAccountId());
            jsonObject.putOpt("accessToken", AccountManager.getInstance().getAccessToken());
            jsonObject.putOpt("appVersion", SystemInfo.getAppVersion(DeviceInfo.getAppContext()));
            jsonObject.putOpt("deviceId", DeviceInfo.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole JSON object is sent as a single info query parameter, and LoginQrcodeParser
        // handles the reply.
        builder.addParam("info", jsonObject.toString());
        getRequest(UrlBuilder.formatUrl(DomainUtil.getDomain("disp"), ResManager.getInstance().getString(R.string.login_qrcode), builder),
                feedback, new LoginQrcodeParser());
    }

    public static void requestTempCase(String uuid, EventParams.Feedback feedback) {
        UrlBuilder builder = new UrlBuilder();
        // The caller's uuid goes out under the name connectid, on the same path that
        // MemberHttpRequests.requestLoginStatus queries with a JSON array of ids instead.
        builder.addParam("connectid", uuid);
        getRequest(UrlBuilder.formatUrl(DomainUtil.getDomain("disp"), ResManager.getInstance().getString(R.string.service_case_getTemp), builder),
                feedback, new LoginPollParser());
    }

    public static void requestAccountMerge(EventParams.Feedback feedback) {
        AccountMemberLog.logWarning(TAG, "requestAccountMerge");
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"),
                ResManager.getInstance().getString(R.string.action_merge_acccount), null);
        // No query parameters are added, and the call bypasses the token wrapper, so a token error
        // is passed straight to feedback.
        getRequest(url, feedback, new StatusCheckTaskWrapper(new AccountMacDataMergeParser()));
    }

    /**
     * Sends the refresh token as HTTP headers rather than query or body parameters. getUserAccount
     * must not return null here, or the field access throws.
     */
    public static void requestRefreshAccessToken(EventParams.Feedback callback) {
        String url = UrlBuilder.formatUrlWithSuffix(DomainUtil.getDomain("account"),
                ResManager.getInstance().getString(R.string.service_refresh_access_token), null);

        // Both fields are read at call time, so a refresh uses whatever account is current when
        // the token error arrives.
        DataConstants.UserAccount userAccount = AccountManager.getInstance().getUserAccount();
        Map<String, String> params = new HashMap<>();

        params.put("accountId", userAccount.accessToken);
        params.put("refreshToken", userAccount.icon);
        params.put("deviceId", DeviceInfo.getDeviceId());
        params.put("appVersion", SystemInfo.getAppVersion(DeviceInfo.getAppContext()));
        AccountMemberLog.logWarning(TAG, "requestRefreshAccessToken");
        HttpTaskParams taskParams = new HttpTaskParams();
        taskParams.headers = params;
        // Marked non-cacheable so a token response is never replayed from a cache.
        taskParams.cacheable = false;
        taskParams.url = url;
        taskParams.method = HttpTaskParams.HttpMethod.POST;
        // The method, headers and parser are all set on taskParams, and securityRequest sends it;
        // the outcome reaches AccessTokenHttpRequests through callback and decides between
        // resending the waiting requests and prompting a login.
        securityRequest(taskParams, callback, new StatusCheckTaskWrapper(new RefreshAccessTokenParser()));
    }

    public static void requestLogout(EventParams.Feedback callback) {
        AccountMemberLog.logWarning(TAG, "logout");
        String url = UrlBuilder.formatUrlWithSuffix(DomainUtil.getDomain("account"),
                ResManager.getInstance().getString(R.string.service_account_logout), null);
        HttpTaskParams taskParams = new HttpTaskParams();
        taskParams.cacheable = false;
        taskParams.url = url;
        taskParams.method = HttpTaskParams.HttpMethod.POST;
        // No headers or params are set on taskParams here, unlike the refresh request above.
        securityRequest(taskParams, callback, new StatusCheckTaskWrapper(new AccountLogoutParser()));
    }

    /**
     * 请求儿童账号列表，管理儿童账号
     */
    public static void requestBabyAccountList(EventParams.Feedback feedback) {
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"),
                ResManager.getInstance().getString(R.string.baby_learn_account_list_with_security), null);
        // Child-account calls go through AccessTokenHttpRequests so that an expired token is
        // refreshed or a re-login is prompted, and the call is then retried.
        AccessTokenHttpRequests.getInstance().request(url, new BabyLearnAccountListParser(), feedback, AccessTokenHttpRequests.RequestMethod.GET);
    }

    /**
     * 切换儿童账号
     */
    public static void requestSwitchBabyAccount(String babyId, EventParams.Feedback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("babyId", babyId);
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"),
                ResManager.getInstance().getString(R.string.baby_learn_account_swith_security), null);
        // The params map given here is the one the wrapper later adds credential keys to, so
        // babyId is sent alongside them and stays in it on a resend.
        AccessTokenHttpRequests.getInstance().request(url, params, new BabyLearnAccountListParser(), callback, AccessTokenHttpRequests.RequestMethod.GET);
    }

    /**
     * 删除儿童账号
     */
    public static void requestDeleteBabyAccount(String babyId, EventParams.Feedback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("babyId", babyId);
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"),
                ResManager.getInstance().getString(R.string.baby_learn_account_delete_security), null);
        // Same flow as the switch call, but the reply is parsed as an info change rather than as a
        // list.
        AccessTokenHttpRequests.getInstance().request(url, params, new BabyLearnAccountInfoChangeParser(), callback, AccessTokenHttpRequests.RequestMethod.GET);
    }

    /**
     * 保存/修改儿童账户信息
     */
    public static void saveBabyLearnInfo(boolean update, String babyId, String sex,
                                         String birthday, String courseSid, EventParams.Feedback callback) {
        JSONObject json = new JSONObject();
        Map<String, String> params = new HashMap<>();
        try {
            json.put("sex", sex);
            json.put("birthday", birthday);
            json.put("courseSid", courseSid);
            // nickname and icon are always sent as empty strings, on both add and update.
            json.put("nickname", "");
            json.put("icon", "");
        } catch (Exception ex) {
            // A failed put is only logged; the request is still sent with the fields added before
            // it.
            Logger.getInstance().warning(TAG, "setEditBabyLearnInfo, exception: " + ex.toString());
        }

        // The child's fields travel as one JSON string under data, for example
        // {"sex":"1","birthday":"...","courseSid":"...","nickname":"","icon":""}.
        params.put("data", json.toString());
        String url;
        // babyId is sent only on update; adding relies on the server to assign one.
        if (update) {
            params.put("babyId", babyId);
            url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"),
                    ResManager.getInstance().getString(R.string.baby_learn_account_info_update_security), null);
        } else {
            url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"),
                    ResManager.getInstance().getString(R.string.baby_learn_account_info_add_security), null);
        }
        // Plain POST through the wrapper, so unlike POST_HTTPS no auth_requests flag is added.
        AccessTokenHttpRequests.getInstance().request(url, params, new BabyLearnAccountInfoChangeParser(), callback, AccessTokenHttpRequests.RequestMethod.POST);
    }

    /**
     * 设置默认的儿童账号信息
     */
    public static void setDefaultBabyAccountInfo(String birthday, String courseSid, EventParams.Feedback callback) {
        JSONObject json = new JSONObject();
        Map<String, String> params = new HashMap<>();
        try {
            json.put("birthday", birthday);
            json.put("courseSid", courseSid);
        } catch (JSONException e) {
            Logger.getInstance().warning(TAG, "setDefaultBabyAccountInfo, exception: " + e.toString());
        }
        params.put("data", json.toString());
        // deviceId is put in by hand because this request skips the wrapper that would otherwise
        // add it.
        params.put("deviceId", DeviceInfo.getDeviceId());
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"),
                ResManager.getInstance().getString(R.string.default_baby_learn_account_opInfo), null);
        // Plain postRequest without the token wrapper, keyed by deviceId only. The 2 is passed
        // straight through to RequestUtils.
        postRequest(url, params, callback, 2, new DefaultBabyLearnAccountSetParser());
    }

    /**
     * 获取默认的儿童账号信息
     */
    public static void requestBabyAccountInfo(EventParams.Feedback callback) {
        UrlBuilder builder = new UrlBuilder();
        builder.addParam("deviceId", DeviceInfo.getDeviceId());
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"),
                ResManager.getInstance().getString(R.string.default_baby_learn_account_getInfo), builder);
        // deviceId goes in the query string rather than in a params map, and the call has no token
        // retry.
        getRequest(url, callback, new DefaultBabyLearnAccountInfoParser());
    }

    /**
     * Builds the shared credential map; nothing in this class calls it.
     */
    private static Map<String, String> buildCommonParams() {
        // The same accountId, accessToken, deviceId and appVersion keys that
        // AccessTokenHttpRequests.sendRequest adds, without its uid and token keys.
        Map<String, String> params = new HashMap<>();
        params.put("accountId", DeviceInfo.getAccountId());
        params.put("accessToken", DeviceInfo.getAccountToken());
        params.put("deviceId", DeviceInfo.getDeviceId());
        params.put("appVersion", SystemInfo.getAppVersion(DeviceInfo.getAppContext()));
        return params;
    }
}
