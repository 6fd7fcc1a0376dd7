/*
 * Keeps the stored QQ or WeChat access token fresh by calling the auth-refresh endpoint on a
 * schedule. startTokenRefresh checks the login type, loads period and retry settings from defaults
 * and the "token_refresh_cfg" config, and posts a TokenRefreshRunnable on a Handler on the SDK's
 * common handler thread; the runnable calls refreshToken and reposts itself. refreshToken saves a
 * changed token, schedules limited retries when ret is -1, and on any other nonzero ret stops the
 * schedule, deletes the account and notifies the login-expire listener. All schedule state is
 * static and shared.
 */
package com.tencent.ktsdk.vipcharge;

import android.os.Handler;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonCookie;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.report.CommonConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRefresher {

    private static Handler refreshHandler;
    private static Runnable refreshRunnable;
    private static int refreshPeriodMinutes;
    private static int retryNum;
    private static int retryIntervalMinutes;
    private static final String logTag = TokenRefresher.class.getSimpleName();

    private static String refreshPath  = "/i-tvbin/login/authrefresh?";
    private static String refreshUrl = "https://" + VipchargeConfig.getDomain() + refreshPath;
    /**
     * 1380 minutes, the QQ refresh period unless config overrides it.
     */
    private static int defaultRefreshPeriodMinutes = (24*60 - 60);  //23.0小时
    //qq的配置
    private static int qqRetryNum = 1;
    private static int qqRetryInterval = 2; //2分钟
    //wx的配置
    private static int wxRefreshPeriodMinutes = 100;
    private static int wxRetryNum = 5;
    private static int wxRetryInterval = 2;//2分钟

    private static int initialDelayMillis = 2000;
    private static String loginType = "";
    private static boolean refreshing = false;
    /**
     * Counts consecutive network failures; reset to 0 by any response with ret 0 and compared with
     * retryNum before each retry is posted.
     */
    private static int retryCount = 0;

    public synchronized static void startTokenRefresh(){
        // Only "qq" or "wx" logins (any case) are refreshed; this call also records the loginType
        // that loadRefreshConfig reads.
        if (!isLoginTypeSupported())
            return;

        if (refreshing) {
            TVCommonLog.i(logTag, "### StartLoginTokenRefresh is checking return.");
            return;
        }

        if(refreshHandler == null){
            refreshHandler = new Handler(TvTencentSdk.getmInstance().getCommonHandlerThread().getLooper());
        }

        if (refreshRunnable == null) {
            refreshRunnable = new TokenRefreshRunnable();
        }

        // Reloaded on each start, so config changes apply after a stop and a new start.
        loadRefreshConfig();

        refreshHandler.postDelayed(refreshRunnable, initialDelayMillis);
        refreshing = true;

        TVCommonLog.i(logTag, "### StartLoginTokenRefresh");
    }

    /**
     * Removing pending callbacks and clearing the handler ends both the periodic chain and pending
     * retries; a run in progress checks the handler before posting again.
     */
    public synchronized static void stopTokenRefresh(){
        if (!refreshing) {
            TVCommonLog.i(logTag, "### StopLoginTokenRefresh is stop return.");
            return;
        }

        if(refreshHandler != null){
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }

        if (refreshRunnable != null) {
            refreshRunnable = null;
        }

        refreshing = false;
        TVCommonLog.i(logTag, "### StopLoginTokenRefresh");
    }

    private static class TokenRefreshRunnable implements Runnable {

        @Override
        public void run() {
            try {
                refreshToken();
            }catch (Exception e){
                TVCommonLog.e(logTag, "TokenRefreshRunnable Exception:" + e.toString());
            }

            // A configured period of 0 or less runs one refresh and no repeats. Example: the
            // WeChat default 100 gives a delay of 6,000,000 ms.
            if(refreshHandler != null && refreshPeriodMinutes > 0) {
                refreshHandler.postDelayed(this, refreshPeriodMinutes*60*1000);
            }
        }
    }

    private static void refreshToken(){
        String urlStr = buildRefreshUrl();
        TVCommonLog.i(logTag, "### refreshToken url: " + urlStr);
        // set cookies
        String cookieStr = CommonCookie.getCookie();
        TVCommonLog.i(logTag, "### refreshToken cookie length: " + (cookieStr == null ? 0 : cookieStr.length()));

        // Defaults below are ret 0 and empty code and msg, so a JSON body without "result", or a
        // body that fails to parse, counts as success with no token.
        final String rst = NetworkUtils.requestWithCookie(urlStr, cookieStr);
        TVCommonLog.i(logTag, "### refreshToken rst length: " + (rst == null ? 0 : rst.length()));

        int errCode = 0;
        String errMsg = "";
        String token = "";
        int transErrCode = 0;
        try{
            JSONObject jsonObject = new JSONObject(rst);
            if (jsonObject.has("result")){
                JSONObject jsonResult = jsonObject.getJSONObject("result");
                int ret = jsonResult.optInt("ret");
                errCode = jsonResult.optInt("code");
                transErrCode = ret;
                errMsg = jsonResult.optString("msg");
            }
            if (jsonObject.has("data")){
                JSONObject jsonData = jsonObject.getJSONObject("data");
                token = jsonData.optString("access_token");
            }
        }catch (JSONException err){
            TVCommonLog.e(logTag, "### refreshToken JSONException: " + err.toString());
        }

        // Checked before any result is acted on, so without a context the response is dropped and
        // no retry is posted.
        if(TvTencentSdk.getmInstance().getContext() == null)
        {
            TVCommonLog.e(logTag, "### refreshToken ctx == null return.");
            return ;
        }

        //网络请求成功，处理请求返回结果
        if (transErrCode == 0){
            retryCount = 0;
            if (TextUtils.isEmpty(token)) {
                return ;
            }
            VipchargeInterface.AccountInfo accountInfo = AccountDBHelper.getInstance().getAccountInfo();
            if(accountInfo == null){
                return;
            }
            if (!token.equals(accountInfo.access_token)) {
                TVCommonLog.i(logTag, "### refreshToken token refresh.");
                accountInfo.access_token = token;
                AccountDBHelper.getInstance().saveAccountInfo(accountInfo);
            } else {
                TVCommonLog.i(logTag, "### refreshToken token same.");
            }
            return ;
        }

        //网络请求失败
        if (transErrCode == -1) {
            TVCommonLog.i(logTag, "### refreshToken network err mReTryNum:"+retryCount);
            retryCount++;
            if(retryCount <= retryNum) {
                // A configured retry interval of 0 or less posts no retry, although retryCount
                // still rises.
                if(refreshHandler != null && retryIntervalMinutes > 0) {
                    refreshHandler.postDelayed(new Runnable() {
                        public void run() {
                        try {
                            refreshToken();
                        }catch (Exception e){
                            TVCommonLog.e(logTag, "retry refreshToken Exception:" + e.toString());
                        }
                        }
                   }, retryIntervalMinutes*60*1000 );
                }
            }
            return ;
        }

        //请求正确，token失效
        stopTokenRefresh();
        AccountDBHelper.getInstance().deleteAccount();
        notifyLoginExpire(errCode, errMsg);
    }

    /**
     * Appends the encoded Q-UA, the guid and the license tag, unencoded, after the "?" of
     * refreshUrl.
     */
    private static String buildRefreshUrl()
    {
        StringBuilder stringBuilder = new StringBuilder(refreshUrl);
        stringBuilder.append("Q-UA=").append(TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
        stringBuilder.append("&guid=").append(TvTencentSdk.getmInstance().getGuid());
        stringBuilder.append("&licence=").append(TvTencentSdk.getmInstance().getLicense());
        return stringBuilder.toString();
    }

    private static boolean isLoginTypeSupported() {
        String tmp;
        try {
            tmp = AccountDBHelper.getInstance().getKtLogin();
        }catch (Exception e){
            TVCommonLog.e(logTag, "get loginType Exception:" + e.toString());
            return false;
        }

        if(tmp.equalsIgnoreCase("qq") || tmp.equalsIgnoreCase("wx")) {
            loginType = tmp;
        }else {
            TVCommonLog.e(logTag, "get loginType err:" + tmp);
            return false;
        }

        return true;
    }

    /**
     * Defaults are picked by loginType, then each matching "qq_*" or "wx_*" key in
     * "token_refresh_cfg" overrides one value; a parse error part way keeps the overrides read
     * before it. Example: {"wx_refresh":60} with a WeChat login gives a 60-minute period with 5
     * retries every 2 minutes.
     */
    private static void loadRefreshConfig(){
        //default config
        if (loginType.equalsIgnoreCase("qq")){
            refreshPeriodMinutes = defaultRefreshPeriodMinutes;
            retryNum = qqRetryNum;
            retryIntervalMinutes = qqRetryInterval;
        }else if (loginType.equalsIgnoreCase("wx")){
            refreshPeriodMinutes = wxRefreshPeriodMinutes;
            retryNum = wxRetryNum;
            retryIntervalMinutes = wxRetryInterval;
        }

        String tokenRefreshCfg = CommonConfigManager.getConfig("token_refresh_cfg");
        //cfg parse
        if (!TextUtils.isEmpty(tokenRefreshCfg)){
            try {
                JSONObject cfgJson = new JSONObject(tokenRefreshCfg);

                if (loginType.equalsIgnoreCase("qq")){
                    if (cfgJson.has("qq_refresh")){
                        refreshPeriodMinutes = cfgJson.getInt("qq_refresh");
                    }

                    if (cfgJson.has("qq_retry_num")){
                        retryNum = cfgJson.getInt("qq_retry_num");
                    }

                    if (cfgJson.has("qq_retry_interval")){
                        retryIntervalMinutes = cfgJson.getInt("qq_retry_interval");
                    }
                }else if(loginType.equalsIgnoreCase("wx")) {
                    if (cfgJson.has("wx_refresh")){
                        refreshPeriodMinutes = cfgJson.getInt("wx_refresh");
                    }

                    if (cfgJson.has("wx_retry_num")){
                        retryNum = cfgJson.getInt("wx_retry_num");
                    }

                    if (cfgJson.has("wx_retry_interval")){
                        retryIntervalMinutes = cfgJson.getInt("wx_retry_interval");
                    }
                }
            }catch(JSONException err){
                TVCommonLog.e(logTag, "get tokenRefreshCfg err:" + err.toString());
            }
        }

        TVCommonLog.i(logTag, "### getTokenRefreshPeriod logType:"+loginType + ", refreshPeriod:"+refreshPeriodMinutes
                +", retryNum:"+retryNum+", retryInterval:"+retryIntervalMinutes);
    }

    private static void notifyLoginExpire(final int errorCode, final String message) {
        if (VipchargeInstance.mOnLoginExpireListener != null) {
            VipchargeInstance.mOnLoginExpireListener.OnLoginExpire(errorCode, message);
        }
    }
}
