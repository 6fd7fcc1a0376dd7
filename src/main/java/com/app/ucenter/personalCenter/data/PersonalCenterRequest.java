/*
 * Builds and sends the requests for the personal center page and for two member-service calls,
 * each paired with the parser task that handles its response. requestPersonalCenter picks a secure
 * or plain path by login state and adds device, account, baby and token query parameters. It then
 * hands the URL to getRequest with a PersonalCenterParser. requestMemberRecommend and
 * requestConsumeRecord send fixed parameters through AccessTokenHttpRequests with their own
 * parsers. Results reach the caller through the Feedback listener passed in.
 */
package com.app.ucenter.personalCenter.data;

import com.app.tools.SystemInfo;
import com.app.ucenter.R;
import com.lib.account.AccountManager;
import com.lib.account.http.AccessTokenHttpRequests;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.quadarix.android.App;
import com.plugin.res.ResManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 宝贝中心数据请求。
 */
public class PersonalCenterRequest extends RequestUtils {

    public static final String PERSONAL_CENTER_PATH = "/kidsEdu/userCenter/babyAccount/babyPersonalCenter";
    public static final String SECURE_PERSONAL_CENTER_PATH = "/security/kidsEdu/userCenter/babyAccount/babyPersonalCenter";
    private static String TAG = "PersonalCenterHttpRequest";

    public static void requestPersonalCenter(EventParams.Feedback listener) {
        String path = null;
        // Logged-in users get the path under /security and guests the plain one. The userType
        // parameter comes from the same login check, so the two always agree.
        if(AccountManager.getInstance().isLoggedIn()){
            path = SECURE_PERSONAL_CENTER_PATH;
        }else {
            path = PERSONAL_CENTER_PATH;
        }
        UrlBuilder urlBuilder = buildRequestParams();
        // Both paths are resolved against the "uc" domain, while the member calls below use the
        // https "vip" domain.
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), path, urlBuilder);
        // 日志中不带参数，避免输出accessToken
        Logger.getInstance().log(TAG, "requestPersonalCenter: url is =>" + UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), path, null));
        // PersonalCenterParser runs as the task for the response before the listener is told the
        // outcome.
        getRequest(url, listener, new EventTask[] {new PersonalCenterParser()});
    }

    /**
     * Every key is always added: null account and baby IDs become empty strings rather than being
     * left out.
     */
    private static UrlBuilder buildRequestParams() {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.addParam("userType", getUserTypeParam()); //用户类型(0游客，1登录)
        urlBuilder.addParam("deviceId", DeviceInfo.getDeviceId());
        urlBuilder.addParam("accountId", getAccountIdParam());
        urlBuilder.addParam("babyId", getBabyIdParam());
        urlBuilder.addParam("appVersion", SystemInfo.getVersionName(App.instance));
        urlBuilder.addParam("accessToken", DeviceInfo.getAccountToken());
        return urlBuilder;
    }


    /**
     *  获取会员推荐活动
     * @param listener
     */
    public static void requestMemberRecommend(EventParams.Feedback listener){
        // The path comes from a string resource and the URL carries no query string, because the
        // parameters travel in the map passed to request.
        String url = UrlBuilder.formatUrl(DomainUtil.getHttpsDomain("vip"),
                ResManager.getInstance().getString(R.string.service_member_recommend), null);
        Map<String, String> params = new HashMap<>();
        params.put("version", "1");
        params.put("bannerType", "2");
        // Both recommend-specific keys go only on this call; the consume-record call sends just
        // the version.
        params.put("accountinfo_with_logined", "true");
        Logger.getInstance().log(TAG, "requestMemberRecommend: url is =>" + url);
        AccessTokenHttpRequests.buildCommonParams().request(url, params, new MemberRecommendParser(), listener, 4);
    }

    /**
     * 请求消费记录
     * @param listener
     */
    public static void requestConsumeRecord(EventParams.Feedback listener){
        String url = UrlBuilder.formatUrl(DomainUtil.getHttpsDomain("vip"),
                ResManager.getInstance().getString(R.string.service_consume_record), null);
        Map<String, String> params = new HashMap<>();
        params.put("version", "1");
        Logger.getInstance().log(TAG, "requestConsumeRecord: url is =>" + url);
        // ConsumeRecordParser saves the parsed records in memory storage under
        // key_member_consume_record rather than returning them.
        AccessTokenHttpRequests.buildCommonParams().request(url, params,  new ConsumeRecordParser(), listener, 4);
    }
    private static String getUserTypeParam() {
        return AccountManager.getInstance().isLoggedIn() ? "1" : "0";
    }

    private static String getAccountIdParam() {
        String accountId = AccountManager.getInstance().getAccountId();
        return accountId == null ? "" : accountId;
    }

    private static String getBabyIdParam() {
        String babyId = AccountManager.getInstance().getBabyAccountId();
        return babyId == null ? "" : babyId;
    }
}
