/*
 * Builds and sends the reward progress request. It picks the path by login state, joins it to the
 * "uc" domain together with the common query parameters, and hands the URL, a new RewardDataParser
 * and the caller's callback to AccessTokenHttpRequests. The helpers below supply the parameter
 * values and turn missing ids into empty strings.
 */
package com.app.kids.learnreward.request;

import android.content.Context;

import com.app.tools.SystemInfo;
import com.hm.playsdk.parser.RewardDataParser;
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
 * 学习奖励需要访问的服务器接口
 */
public class RewardProgressRequests extends RequestUtils {
    private final static String TAG = "LearnRewardRequests";

    /**
     * 请求奖励进度服务
     */
    public static void requestRewardProgress(Context context, EventParams.Feedback callback) {
        String requestUrl;
        String ucUrl;
        String url;
        if (AccountManager.getInstance().isLoggedIn()) {
            requestUrl = ProgressUrls.securityProgressUrl;
        } else {
            requestUrl = ProgressUrls.kidsProgressUrl;
        }
        ucUrl = DomainUtil.getDomain("uc");
        // formatUrl combines the domain, the path and the parameters from buildCommonParams into
        // the full request URL.
        url = UrlBuilder.formatUrl(ucUrl, requestUrl, buildCommonParams());
        // 完整地址带有 accessToken，日志中只输出不含参数的部分
        Logger.getInstance().log(TAG, "requestRewardProgress: url is =>" + ucUrl + requestUrl);

        RewardDataParser parser = new RewardDataParser();
        AccessTokenHttpRequests.getInstance().request(
                url,
                parser,
                callback,
                1);
    }

    private static UrlBuilder buildCommonParams() {
        UrlBuilder builder = new UrlBuilder();
        // userType is "1" when signed in and "0" otherwise, so it follows the same login check
        // that chose the path.
        builder.addParam("userType", getUserType());
        builder.addParam("deviceId", DeviceInfo.getDeviceId());
        // The account and baby id helpers return an empty string instead of null when the account
        // manager has no value.
        builder.addParam("accountId", getAccountId());
        builder.addParam("babyId", getBabyId());
        // The version name is read through the application instance, so no caller context is
        // needed; the context argument above is not used for it.
        builder.addParam("appVersion", SystemInfo.getVersionName(App.instance));
        // The access token is sent as a query parameter.
        builder.addParam("accessToken", DeviceInfo.getAccountToken());
        return builder;
    }

    private static String getUserType() {
        return AccountManager.getInstance().isLoggedIn() ? "1" : "0";
    }

    private static String getAccountId() {
        String accountId = AccountManager.getInstance().getAccountId();
        if (accountId == null) {
            return "";
        }

        return accountId;
    }

    private static String getBabyId() {
        String babyId = AccountManager.getInstance().getBabyAccountId();
        if (babyId == null) {
            return "";
        }

        return babyId;
    }
}
