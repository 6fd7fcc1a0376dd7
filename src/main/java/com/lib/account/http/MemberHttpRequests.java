/*
 * Builds the member-service requests: each method forms a URL from a domain lookup and a string
 * resource, picks a parser and sends the request by one of three routes. The support list goes
 * through the base class's securityRequest. Member rights and payment go through
 * AccessTokenHttpRequests as HTTPS POSTs, so they carry account credentials and are retried after
 * token errors. The pay QR code and login-status calls are plain GETs whose data is encoded in the
 * query string.
 */
package com.lib.account.http;

import android.text.TextUtils;

import com.lib.account.R;
import com.lib.am.member.parser.MemberPayParser;
import com.lib.am.member.parser.MemberRightsParser;
import com.lib.am.member.parser.MemberSupportListParser;
import com.lib.am.member.parser.MorePayQrcodeParser;
import com.lib.am.member.parser.StateMachineValueParser;
import com.lib.am.account.parser.DefaultParser;
import com.lib.member.util.AccountMemberLog;
import com.lib.request.RequestUtils;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.plugin.res.ResManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberHttpRequests extends RequestUtils {
    private static final String TAG = "MemberHttpRequests";

    public static void requestSupportMemberList(EventParams.Feedback callback) {

        AccountMemberLog.logWarning(TAG, "requestSupportMemberList");
        String url = UrlBuilder.formatUrlWithSuffix(DomainUtil.getHttpsDomain("vip"),
                ResManager.getInstance().getString(R.string.service_get_support_member), null);

        // No parameters are set here; only the URL and the POST method go into the task params.
        HttpTaskParams taskParams = new HttpTaskParams();
        taskParams.url = url;
        taskParams.method = HttpTaskParams.HttpMethod.POST;
        securityRequest(taskParams, callback, new MemberSupportListParser());
    }

    public static void requestMemberRights(EventParams.Feedback callback) {
        AccountMemberLog.logWarning(TAG, "requestMemberRights");
        String url = UrlBuilder.formatUrlWithSuffix(DomainUtil.getHttpsDomain("vip"),
                ResManager.getInstance().getString(R.string.service_get_member_authority), null);
        // An empty map is passed so that AccessTokenHttpRequests fills it with the account
        // parameters.
        Map<String, String> params = new HashMap<>();
        AccessTokenHttpRequests.getInstance().request(url, params, new MemberRightsParser(),callback, AccessTokenHttpRequests.RequestMethod.POST_HTTPS);
    }

    public static void requestMemberPay(String memberCode, String templateCode, EventParams.Feedback callback) {

        String url = UrlBuilder.formatUrlWithSuffix(DomainUtil.getHttpsDomain("vip"),
                ResManager.getInstance().getString(R.string.service_member_pay), null);
        Map<String, String> params = new HashMap<>();
        // memberCode is URL-encoded before it goes into the parameters, while templateCode is
        // added as given and only when it is non-empty.
        params.put("memberCode", URLEncoder.encode(memberCode));
        if (!TextUtils.isEmpty(templateCode)) {
            params.put("templateCode", templateCode);
        }
        // Marks the request so that, for a logged-out user, AccessTokenHttpRequests leaves out
        // accountId and accessToken.
        params.put("accountinfo_with_logined", "true");
        AccessTokenHttpRequests.getInstance().request(url, params, new MemberPayParser(200, templateCode),callback, AccessTokenHttpRequests.RequestMethod.POST_HTTPS);
    }

    public static void requestPayQrcode(JSONArray jSONArray, EventParams.Feedback feedback) {
        AccountMemberLog.logWarning(TAG, "requestMPayQrcode");
        UrlBuilder builder = new UrlBuilder();
        // The whole JSON array is serialised and URL-encoded as a single info parameter.
        builder.addParam("info", URLEncoder.encode(jSONArray.toString()));
        getRequest(UrlBuilder.formatUrl(DomainUtil.getDomain("disp"), ResManager.getInstance().getString(R.string.service_pay_login_qrcode), builder),
                feedback, new MorePayQrcodeParser());
    }

    /**
     * Sends the ids as one URL-encoded JSON array; for ids a and b the parameter is the encoding
     * of ["a","b"]. A null id array sends an empty array, and the parser is told whether exactly
     * one id was requested.
     */
    public static void requestLoginStatus(EventParams.Feedback feedback, String... connectIds) {
        UrlBuilder builder = new UrlBuilder();
        JSONArray queryArray = new JSONArray();
        boolean singleConnectId = false;
        if (null != connectIds) {
            for (String connectid : connectIds) {
                queryArray.put(connectid);
            }
            // True only for exactly one id; zero ids or several ids give false.
            singleConnectId = 1 == connectIds.length ? true : false;
        }
        builder.addParam("connectid", URLEncoder.encode(queryArray.toString()));
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("disp"), ResManager.getInstance().getString(R.string.service_case_getTemp), builder);
        AccountMemberLog.logWarning(TAG, "requestLoginStatus : " + url);
        getRequest(url, feedback, new StateMachineValueParser(singleConnectId));
    }

    /**
     * Sends one update per id, each with the same body {"invalidState":"1"}, so the feedback can
     * be called once per id. A null id array sends nothing and never calls the feedback, and an
     * exception ends the loop without notifying it.
     */
    public static void invalidateLoginStatus(EventParams.Feedback feedback, String... connectIds) {
        try {
            if (null != connectIds) {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("invalidState", "1");
                for (String connectid : connectIds) {
                    updateLoginStatus(connectid, jSONObject, feedback);
                }
                return;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void updateLoginStatus(String connectid, JSONObject jSONObject, EventParams.Feedback feedback) {
        // A missing body or an empty id is reported to the feedback as a failure with pageId 0, an
        // empty action and null data, and nothing is sent.
        if (null == jSONObject || TextUtils.isEmpty(connectid)) {
            if (feedback != null) {
                feedback.processFeedback(0, "", false, null);
                return;
            }
            return;
        }
        UrlBuilder builder = new UrlBuilder();
        builder.addParam("connectid", connectid);
        // The JSON body is sent as text in the info query parameter.
        builder.addParam("info", jSONObject.toString());
        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("disp"), ResManager.getInstance().getString(R.string.service_case_updateTemp), builder);
        AccountMemberLog.logWarning(TAG, "requestLoginStatus : " + url);
        getRequest(url, feedback, new DefaultParser(url));
    }

}
