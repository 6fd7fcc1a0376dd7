/*
 * Shows a web login page and turns the page's JavaScript calls into saved account data and
 * listener callbacks. buildUrl picks the page: a custom path when one is configured, otherwise the
 * new or old login page chosen by the isNew intent extra that parseIntentExtras reads. The inner
 * JS object handles onlogin and setInfo, which store account details through AccountDBHelper and
 * report success or a failure code to whichever of the two static listeners is set. Both then
 * clear the charge video info on the play manager. A back press reports a failure code before the
 * activity closes.
 */
package com.tencent.ktsdk.vipcharge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.ktsdk.common.activity.ScreenCapUtils;
import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.log.upload.LogUploadManager;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends WebBaseActivity {
    /**
     * Static, so a listener set before the activity starts reaches every instance and outlives it;
     * the two setters keep at most one of these two fields non-null at a time.
     */
    private static VipchargeInterface.OnLoginStatusListener loginStatusListener;
    /**
     * On success this listener receives a full AccountInfo, while loginStatusListener receives an
     * AccountBaseInfo.
     */
    private static VipchargeInterface.OnLoginListener loginListener;
    /**
     * Read by buildUrl, so it holds the intent value only after parseIntentExtras has run; a
     * missing extra means false, which selects the old login path.
     */
    private boolean isNewLogin;

    @Override
    protected void onCreate(Bundle bundle) {
        TVCommonLog.i("LoginActivity", "### onCreate");
        super.onCreate(bundle);
    }

    @Override
    protected void onResume() {
        TVCommonLog.i("LoginActivity", "### onResume");
        super.onResume();
    }

    @Override
    protected void parseIntentExtras() {
        this.isNewLogin = getIntent().getBooleanExtra("isNew", false);
    }

    @Override
    protected String buildUrl() {
        // A non-empty custom path takes priority over isNewLogin and gets its own parameter set,
        // without width, height or not_tx_tv.
        String mLoginUrl = LoginPageUrls.getCustomLoginPath();
        if (!TextUtils.isEmpty(mLoginUrl)) {
            // The custom path is joined straight to Q-UA with no separator, so the path text
            // itself must end in '?' or '&' for the query to parse.
            mLoginUrl = "https://" + VipchargeConfig.getDomain() + mLoginUrl;
            mLoginUrl += "Q-UA=" + TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR());
            mLoginUrl += "&tvid=" + TvTencentSdk.getmInstance().getGuid();
            mLoginUrl += "&bid=31001";
            mLoginUrl += "&appid=" + TvTencentSdk.getmInstance().getAppid();
            mLoginUrl += "&from=100";
            // ftime is the current time in milliseconds, so each build produces a different URL.
            mLoginUrl += "&ftime=" + System.currentTimeMillis();
            mLoginUrl += "&appver=" + MtaSdkUtils.getVersionName(TvTencentSdk.getmInstance().getContext());
            TVCommonLog.i("LoginActivity", "### makeUrl: " + mLoginUrl);
            return mLoginUrl;
        }
        // Every parameter below is added with '&', so the old path's text must already hold the
        // '?'; only the old path also gets from=100.
        if (this.isNewLogin) {
            mLoginUrl = "https://" + VipchargeConfig.getDomain() + "/i-tvbin/tpl?proj=kukai&page=kukai-login";
        } else {
            mLoginUrl = "https://" + VipchargeConfig.getDomain() + LoginPageUrls.getLoginPath();
            mLoginUrl += "&from=100";
        }
        mLoginUrl += "&tvid=" + TvTencentSdk.getmInstance().getGuid();
        mLoginUrl += "&not_tx_tv=" + VipchargeConfig.getCachedValue();
        // viewWidth and viewHeight are inherited fields whose current values are sent as they are.
        mLoginUrl += "&width=" + viewWidth;
        mLoginUrl += "&height=" + viewHeight;
        mLoginUrl += "&appver=" + MtaSdkUtils.getVersionName(TvTencentSdk.getmInstance().getContext());
        mLoginUrl += "&bid=31001";
        mLoginUrl += "&appid=" + TvTencentSdk.getmInstance().getAppid();
        TVCommonLog.i("LoginActivity", "### makeUrl: " + mLoginUrl);
        return mLoginUrl;
    }

    @Override
    public void onBackPressed() {
        // Skipping when already finishing keeps a back press during close from reporting code 133
        // after the page has ended the login, for example after onlogin with loginMode 0 has
        // called finish.
        if (!isFinishing()) {
            if (loginStatusListener != null) {
                loginStatusListener.OnLoginFail(133);
            }
            if (loginListener != null) {
                loginListener.OnLoginFail(133);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected Object createJsInterface() {
        return new H5JsAPITVAPILogin(this);
    }

    @Override
    protected void onExtraInfo(String extra) {
    }

    /**
     * Setting one listener type clears the other, so each callback site below notifies at most one
     * of them; passing null to either setter clears both.
     */
    public static void setLoginStatusListener(VipchargeInterface.OnLoginStatusListener listener) {
        loginStatusListener = listener;
        loginListener = null;
    }

    public static void setLoginStatusListener(VipchargeInterface.OnLoginListener listener) {
        loginListener = listener;
        loginStatusListener = null;
    }

    /**
     * Exposed to the page. Each method logs its params and returns the string JsApiResult builds,
     * with code 0 in every case except the wxappid mismatch in setInfo.
     */
    private class H5JsAPITVAPILogin extends H5JsAPITVPAIBase {
        private H5JsAPITVAPILogin(Activity activity) {
            super(activity);
        }

        @Override
        @JavascriptInterface
        public String onlogin(String params) {
            TVCommonLog.i("LoginActivity", "### onlogin json:" + params);
            // getString and getInt throw JSONException when a key is absent, so all seven fields
            // are required; any missing one reports code 132 and skips saving.
            try {
                JSONObject json = new JSONObject(params);
                String face = json.getString("face");
                String nick = json.getString("nick");
                String openid = json.getString("openid");
                String token = json.getString("token");
                int loginMode = json.getInt("loginMode");
                String thdAccountName = json.getString("thdAccountName");
                String thdAccountId = json.getString("thdAccountId");
                // The token is masked in the log: an empty token logs as empty text and any other
                // token as ***.
                TVCommonLog.i("LoginActivity", "jsapi onlogin.face=" + face + ", nick = " + nick + ", openid = " + openid + ", token = " + (TextUtils.isEmpty(token) ? "" : "***") + ", loginMode = " + loginMode + ", thdAccountName = " + thdAccountName + ", thdAccountId = " + thdAccountId);
                if (TextUtils.isEmpty(nick)) {
                    TVCommonLog.e("LoginActivity", "------------------onlogin, nick is EMPTY!!!");
                    if (LoginActivity.loginStatusListener != null) {
                        LoginActivity.loginStatusListener.OnLoginFail(131);
                    }
                    if (LoginActivity.loginListener != null) {
                        LoginActivity.loginListener.OnLoginFail(131);
                    }
                }
                VipchargeInterface.AccountBaseInfo baseInfo = new VipchargeInterface.AccountBaseInfo();
                baseInfo.isExpired = "0";
                baseInfo.timestamp = System.currentTimeMillis();
                baseInfo.openId = openid;
                baseInfo.accessToken = token;
                baseInfo.nick = nick;
                baseInfo.face = face;
                baseInfo.thirdAccountId = thdAccountId;
                baseInfo.thirdAccountName = thdAccountName;
                AccountDBHelper.getInstance().saveAccountBaseInfo(baseInfo);
                if (LoginActivity.loginStatusListener != null) {
                    LoginActivity.loginStatusListener.OnLoginSuccess(baseInfo);
                }
                if (LoginActivity.loginListener != null) {
                    // This listener gets the account info read back from AccountDBHelper after the
                    // save, not baseInfo itself.
                    LoginActivity.loginListener.OnLoginSuccess(AccountDBHelper.getInstance().getAccountInfo());
                }
                // Only loginMode 0 closes the activity; any other value leaves the page open.
                if (loginMode == 0) {
                    LoginActivity.this.finish();
                }
            } catch (JSONException e) {
                TVCommonLog.e("LoginActivity", "### login err:" + e.toString());
                if (LoginActivity.loginStatusListener != null) {
                    LoginActivity.loginStatusListener.OnLoginFail(132);
                }
                if (LoginActivity.loginListener != null) {
                    LoginActivity.loginListener.OnLoginFail(132);
                }
            }
            // Runs whether parsing succeeded or failed. Catching Throwable keeps any error from
            // the play manager from escaping to the page, so the result below is still returned.
            try {
                FactoryManager.getPlayManager().clearChargeVideoInfo();
            } catch (Throwable throwable) {
                TVCommonLog.e("LoginActivity", "### onlogin clearChargeVideoInfo err:" + throwable.toString());
            }
            return JsApiResult.buildJsApiReturn(0, "onlogin success", new HashMap());
        }

        @Override
        @JavascriptInterface
        public String showLoading(String params) {
            TVCommonLog.i("LoginActivity", "showLoading json:" + params);
            LoginActivity.this.showLoadingView();
            return JsApiResult.buildJsApiReturn(0, "showLoading success", new HashMap());
        }

        @Override
        @JavascriptInterface
        public String hideLoading(String params) {
            TVCommonLog.i("LoginActivity", "showLoading json:" + params);
            LoginActivity.this.hideLoadingView();
            return JsApiResult.buildJsApiReturn(0, "hideLoading success", new HashMap());
        }

        @Override
        @JavascriptInterface
        public String uploadLog(String params) {
            TVCommonLog.i("LoginActivity", "uploadLog json:" + params);
            LogUploadManager.getInstance().doUploadLogByType(TvTencentSdk.getmInstance().getContext(), false, 103, 19, null, true);
            return JsApiResult.buildJsApiReturn(0, "uploadLog success", new HashMap());
        }

        @Override
        @JavascriptInterface
        public String screenCap(String params) {
            TVCommonLog.i("LoginActivity", "screenCap json:" + params);
            ScreenCapUtils.startScreenCap(LoginActivity.this);
            return JsApiResult.buildJsApiReturn(0, "screenCap success", new HashMap());
        }

        @Override
        @JavascriptInterface
        public String setInfo(String params) {
            TVCommonLog.i("LoginActivity", "### setInfo json:" + params);
            try {
                JSONObject json = new JSONObject(params);
                // key must be a string and value a JSON object; otherwise getJSONObject throws,
                // the catch below logs it, and the method falls through to the clear step and
                // returns code 0.
                String key = json.getString("key");
                JSONObject jsonValue = json.getJSONObject("value");
                String value = jsonValue.toString();
                // Only these three keys update the account; fields absent from value stay unset in
                // the new AccountInfo.
                if ("pay".equals(key) || "login".equals(key) || "AccountInfo".equals(key)) {
                    VipchargeInterface.AccountInfo accountInfo = new VipchargeInterface.AccountInfo();
                    if (jsonValue.has("nick")) {
                        accountInfo.nick = jsonValue.optString("nick");
                    }
                    if (jsonValue.has("face")) {
                        accountInfo.logo = jsonValue.optString("face");
                    }
                    if (jsonValue.has("kt_login")) {
                        accountInfo.kt_login = jsonValue.optString("kt_login");
                    }
                    if (jsonValue.has("main_login")) {
                        accountInfo.main_login = jsonValue.optString("main_login");
                    }
                    if (jsonValue.has("vuserid")) {
                        accountInfo.vuserid = jsonValue.optString("vuserid");
                    }
                    if (jsonValue.has("vusession")) {
                        accountInfo.vusession = jsonValue.optString("vusession");
                    }
                    if (jsonValue.has("openid")) {
                        accountInfo.open_id = jsonValue.optString("openid");
                    }
                    if (jsonValue.has("access_token")) {
                        accountInfo.access_token = jsonValue.optString("access_token");
                    }
                    if (jsonValue.has("kt_userid")) {
                        accountInfo.kt_userid = jsonValue.optString("kt_userid");
                    }
                    // The appid check applies only to wx logins that send an appid. Example:
                    // configured 'A' and received 'B' give code 131 to loginListener only and
                    // return -1, with nothing saved. If either value is empty, or the two match
                    // ignoring case, the received appid is stored under wxappid, even when it is
                    // empty.
                    if (!TextUtils.isEmpty(accountInfo.kt_login) && accountInfo.kt_login.equalsIgnoreCase("wx") && jsonValue.has("appid")) {
                        String receiveWxAppId = jsonValue.optString("appid");
                        String staticWxAppId = UniSDKShell.getWxAppId();
                        if (!(TextUtils.isEmpty(staticWxAppId) || TextUtils.isEmpty(receiveWxAppId) || staticWxAppId.equalsIgnoreCase(receiveWxAppId))) {
                            TVCommonLog.e("LoginActivity", "### setInfo wxappid not equal set:" + staticWxAppId + ", now:" + receiveWxAppId);
                            if (LoginActivity.loginListener != null) {
                                LoginActivity.loginListener.OnLoginFail(131);
                            }
                            return JsApiResult.buildJsApiReturn(-1, "setInfo err, wxappid not equal to set value", new HashMap());
                        }
                        CommonShellAPI.setStringForKey("wxappid", receiveWxAppId);
                    }
                    // Whatever the page sends, the saved record is marked as logged in and not
                    // expired.
                    accountInfo.is_login = "1";
                    accountInfo.is_expired = "0";
                    // This boolean from saveAccountInfo decides between success and code 131 for
                    // both listeners.
                    boolean clearFlag = AccountDBHelper.getInstance().saveAccountInfo(accountInfo);
                    // loginStatusListener hears only qq logins. The checks run in this order: an
                    // empty nick gives 131, a finishing activity 132, a failed save 131, and
                    // otherwise success with base info read back from AccountDBHelper.
                    if (LoginActivity.loginStatusListener != null && "qq".equalsIgnoreCase(accountInfo.kt_login)) {
                        if (TextUtils.isEmpty(accountInfo.nick)) {
                            TVCommonLog.e("LoginActivity", "------------------onlogin, nick is EMPTY!!!");
                            LoginActivity.loginStatusListener.OnLoginFail(131);
                        } else if (LoginActivity.this.isFinishing()) {
                            LoginActivity.loginStatusListener.OnLoginFail(132);
                        } else if (clearFlag) {
                            LoginActivity.loginStatusListener.OnLoginSuccess(AccountDBHelper.getInstance().getAccountBaseInfo());
                        } else {
                            TVCommonLog.e("LoginActivity", "------------------onlogin, err!!!");
                            LoginActivity.loginStatusListener.OnLoginFail(131);
                        }
                    }
                    // loginListener is notified for every login type, with the AccountInfo built
                    // here.
                    if (LoginActivity.loginListener != null) {
                        if (clearFlag) {
                            LoginActivity.loginListener.OnLoginSuccess(accountInfo);
                        } else {
                            LoginActivity.loginListener.OnLoginFail(131);
                        }
                    }
                } else {
                    // other keys are only stored as H5 records, without touching the charge video info
                    if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
                        // A null SDK context skips the write, but the call still returns success.
                        Context context = TvTencentSdk.getmInstance().getContext();
                        if (context != null) {
                            // Mode 0 is Context.MODE_PRIVATE, and commit writes synchronously
                            // before the result is returned.
                            SharedPreferences.Editor editorSP = context.getSharedPreferences("h5_info_record", 0).edit();
                            editorSP.putString(key, value);
                            editorSP.commit();
                        }
                    }
                    return JsApiResult.buildJsApiReturn(0, "setInfo success", new HashMap());
                }
            } catch (Exception e) {
                TVCommonLog.e("LoginActivity", "### Exception e:" + e.toString());
            }
            // Reached after the account keys and after any caught exception, so both paths clear
            // the charge video info.
            try {
                FactoryManager.getPlayManager().clearChargeVideoInfo();
            } catch (Throwable throwable) {
                TVCommonLog.e("LoginActivity", "### onlogin clearChargeVideoInfo err:" + throwable.toString());
            }
            return JsApiResult.buildJsApiReturn(0, "setInfo success", new HashMap());
        }
    }
}
