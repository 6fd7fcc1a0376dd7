/*
 * Builds the one cookie string sent with URL requests. It draws on the account values in
 * AccountDBHelper, the app ids, an optional stored kt_extend value and a cloud-configured
 * extension. getKtExtend and clearKtExtend read and reset the stored kt_extend entry, which
 * getCookie includes only when it is non-empty.
 */
package com.tencent.ktsdk.common.common;

import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.CommonConfigManager;

import org.json.JSONObject;

public class CommonCookie {
    /**
     * URL请求时带的cookie都放在这个接口里
     */
    public static String getCookie() {
        String login = AccountDBHelper.getInstance().getKtLogin();
        String vuserId = AccountDBHelper.getInstance().getVuserId();
        String vuSession = AccountDBHelper.getInstance().getVusession();

        // Fields are joined as name=value pairs separated by ";". Account values are appended
        // exactly as returned, so a null value appears as the text null.
        StringBuilder sbCookie = new StringBuilder();
        sbCookie.append("kt_login=").append(login);

        sbCookie.append(";vuserid=").append(vuserId);
        sbCookie.append(";vusession=").append(vuSession);

        String wxAppid = CommonShellAPI.getmInstance().getWXAppid();
        String appid = TvTencentSdk.getmInstance().getAppid();
        // When the login type is "wx", the appid and oauth_consumer_key fields carry the WeChat
        // app id; otherwise they carry the SDK app id. For example, login "wx" with WeChat id W
        // and SDK id Q gives appid=W;wxappid=W;qqappid=Q;oauth_consumer_key=W.
        String appidRale = appid;
        if ("wx".equalsIgnoreCase(login)) {
            appidRale = wxAppid;
        }
        sbCookie.append(";appid=").append(appidRale);
        sbCookie.append(";wxappid=").append(wxAppid);
        sbCookie.append(";qqappid=").append(appid);
        sbCookie.append(";oauth_consumer_key=").append(appidRale);

        String openId = AccountDBHelper.getInstance().getOpenId();
        String accessToken = AccountDBHelper.getInstance().getAccessToken();
        sbCookie.append(";openid=").append(openId);
        sbCookie.append(";access_token=").append(accessToken);

        sbCookie.append(";kt_userid=").append(AccountDBHelper.getInstance().getKtUserId());
        sbCookie.append(";main_login=").append(AccountDBHelper.getInstance().getMainLogin());

        String ktLicense = AccountDBHelper.getInstance().getThirdAccountId();
        sbCookie.append(";kt_license_account=").append(ktLicense);

        String ktExtend = getKtExtend();
        if (!TextUtils.isEmpty(ktExtend)) {
            sbCookie.append(";kt_extend=").append(ktExtend);
        }

        String extendCookie = null;
        // With no "extend_cookie" config, a fixed default suffix is added. Otherwise the JSON
        // member "extend_cookie" is appended after ";", so {"extend_cookie":"a=1"} adds ";a=1". A
        // parse failure, or a missing or empty member, adds nothing.
        String json = CommonConfigManager.getConfig("extend_cookie");
        if (TextUtils.isEmpty(json)) {
            extendCookie = ";kt_login_support=qq;kt_boss_channel=tx";
            sbCookie.append(extendCookie);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                extendCookie = jsonObject.optString("extend_cookie");
            } catch (Exception e) {
                TVCommonLog.e("CommonCookie", "JSONException:" + e.getMessage());
            }
            if (!TextUtils.isEmpty(extendCookie)) {
                sbCookie.append(";").append(extendCookie);
            }
        }
        return sbCookie.toString();
    }

    /**
     * 获取kt_extend字段
     */
    public static String getKtExtend() {
        return CommonShellAPI.getStringForKey("kt_extend", "");
    }


    public static void clearKtExtend() {
        CommonShellAPI.setStringForKey("kt_extend", "");
    }

}
