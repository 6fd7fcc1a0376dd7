/*
 * Periodically asks the login-state endpoint whether the stored account is still logged in; on an
 * expired answer it stops itself, deletes the stored account and notifies the login-expire
 * listener. startLoginExpireCheck posts a LoginExpireRunnable on a Handler bound to the SDK's
 * common handler thread, and each run calls checkLoginExpire, then reposts itself after
 * checkPeriodMinutes while loginCheckHandler is non-null. The static fields hold this shared
 * schedule, and the checking flag turns repeated start calls into no-ops until
 * stopLoginExpireCheck runs.
 */
package com.tencent.ktsdk.vipcharge;

import android.os.Handler;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonCookie;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.CommonConfigManager;
import com.tencent.ktsdk.report.MtaSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginExpireChecker {

    private static final String logTag = LoginExpireChecker.class.getSimpleName();

    private static Handler loginCheckHandler;
    private static Runnable checkRunnable;
    private static int checkPeriodMinutes;
    private static boolean checking = false;

    private static String loginStatePath = "/i-tvbin/login/loginstate?";
    /**
     * Built once at class load, so every later check uses the domain VipchargeConfig reported at
     * that moment.
     */
    private static String loginStateUrl = "https://" + VipchargeConfig.getDomain() + loginStatePath;
    private static int defaultPeriodMinutes = 24 * 60;


    /**
     * "login_check_flag" is a JSON object keyed by the getKtLogin value; an entry of 0 for the
     * current type disables checking, while a missing entry, missing config or parse error leaves
     * it on. delay is in milliseconds before the first check.
     */
    public static synchronized void startLoginExpireCheck(long delay){
        boolean needCheck = true;
        try {
            String cfg = CommonConfigManager.getConfig("login_check_flag");
            if (cfg != null){
                String login_key = AccountDBHelper.getInstance().getKtLogin();
                TVCommonLog.i(logTag, "### StartLoginExpireCheck cfg:"+cfg);
                TVCommonLog.i(logTag, "### StartLoginExpireCheck ktLogin:"+login_key);
                JSONObject jcfg = new JSONObject(cfg);
                if (jcfg.has(login_key)){
                    if (jcfg.getInt(login_key) == 0)
                        needCheck = false;
                }
            }
        }catch (Exception e){
            TVCommonLog.e(logTag, "### StartLoginExpireCheck get cfg err:"+e.toString());
        }

        TVCommonLog.i(logTag, "### StartLoginExpireCheck cfg needchek:"+needCheck+", delayMillis:"+delay);

        if (!needCheck)
            return;

        if (checking) {
            TVCommonLog.i(logTag, "### StartLoginExpireCheck is checking return.");
            return;
        }

        if(loginCheckHandler == null){
            loginCheckHandler = new Handler(TvTencentSdk.getmInstance().getCommonHandlerThread().getLooper());
        }

        if (checkRunnable == null) {
            checkRunnable = new LoginExpireRunnable();
        }

        loginCheckHandler.postDelayed(checkRunnable, delay);
        // The period is kept in minutes; the runnable converts it to milliseconds when it reposts.
        checkPeriodMinutes = MtaSdkUtils.getIntForKey(null, "login_check_period", defaultPeriodMinutes);
        checking = true;

        TVCommonLog.i(logTag, "### StartLoginExpireCheck period:"+checkPeriodMinutes);
    }

    public static synchronized void stopLoginExpireCheck(){
        if (!checking) {
            TVCommonLog.i(logTag, "### StopLoginExpireCheck is stop return.");
            return;
        }

        // Clearing the handler reference ends the chain, because the runnable reposts only while
        // loginCheckHandler is non-null.
        if(loginCheckHandler != null){
            loginCheckHandler = null;
        }

        if (checkRunnable != null) {
            checkRunnable = null;
        }

        checking = false;
        TVCommonLog.i(logTag, "### StopLoginExpireCheck");
    }

    private static class LoginExpireRunnable implements Runnable {

        @Override
        public void run() {
            try {
                checkLoginExpire();
            }catch (Throwable t){
                TVCommonLog.e(logTag, "### CheckRunnable exception:"+t.toString());
            }

            if(loginCheckHandler != null) {
                // The int product stays in range for periods up to 35791 minutes; the default 1440
                // gives 86,400,000 ms.
                loginCheckHandler.postDelayed(this, checkPeriodMinutes *60*1000);
            }
        }
    }

    /**
     * Appends format=json, the SDK guid and the encoded Q-UA directly after the trailing "?" of
     * loginStateUrl.
     */
    private static String buildLoginStateUrl() {
        StringBuilder stringBuilder = new StringBuilder(loginStateUrl);
        stringBuilder.append("format=json");
        stringBuilder.append("&guid=" + TvTencentSdk.getmInstance().getGuid()); //guid
        stringBuilder.append("&Q-UA=" + TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));

        return stringBuilder.toString();
    }

    private static void checkLoginExpire(){
        //construct url
        String urlStr = LoginExpireChecker.buildLoginStateUrl();
        TVCommonLog.i(logTag, "### checkLoginExpire url: " + urlStr);
        // set cookies
        String cookieStr = CommonCookie.getCookie();
        TVCommonLog.i(logTag, "### checkLoginExpire cookie length: " + (cookieStr == null ? 0 : cookieStr.length()));

        // The body goes straight to parseCheckResult; a null or non-JSON body counts as not
        // expired, so the account is kept.
        final String result = NetworkUtils.requestWithCookie(urlStr, cookieStr);
        LoginExpireResult rstResult = new LoginExpireResult();
        // Stopping first clears the handler so this run does not repost; the account is then
        // removed before listeners learn of the expiry.
        if (parseCheckResult(result, rstResult)){
            LoginExpireChecker.stopLoginExpireCheck();
            AccountDBHelper.getInstance().deleteAccount();
            LoginExpireChecker.notifyLoginExpire(rstResult.errorCode, rstResult.message);
        }
    }

    private static class LoginExpireResult{
        public int errorCode;
        public String message;
    }
    /**
     * Expired means result.ret is nonzero, and then "code" and "msg" are copied out. Example:
     * {"result":{"ret":1,"code":7,"msg":"x"}} returns true with errorCode 7. If "code" or "msg" is
     * missing, the exception comes after isExpired is set, so true is still returned with fields
     * partly filled.
     */
    private static boolean parseCheckResult(String result, LoginExpireResult checkResult) {
        boolean isExpired = false;

        try {
            TVCommonLog.i(logTag, "getCheckInfo: " + result);
            JSONObject MobileInfo = new JSONObject(result);
            JSONObject resultObject = MobileInfo.getJSONObject("result");

            if (resultObject.getInt("ret") != 0) {
                isExpired = true;
                if (checkResult != null){
                    checkResult.errorCode = resultObject.getInt("code");
                    checkResult.message = resultObject.getString("msg");
                }
            }

        } catch (JSONException e) {
            TVCommonLog.i(logTag, "JSONException: " + e.getMessage());
        } catch (Exception e) {
            TVCommonLog.i(logTag, "Exception: " + e.getMessage());
        }

        return isExpired;
    }

    private static void notifyLoginExpire(final int errorCode, final String message) {
        if (VipchargeInstance.mOnLoginExpireListener != null) {
            VipchargeInstance.mOnLoginExpireListener.OnLoginExpire(errorCode, message);
        }
    }
}
