/*
 * Exposes a set of JavaScript bridge methods for a web page shown in an Android WebView. Each
 * method takes a JSON string from the page, logs it, and returns a string built by
 * JsApiResult.buildJsApiReturn from a code, a message and a data map. Only a few methods do real
 * work. getUserInfo and getInfo read the stored account through AccountDBHelper, getInfo also
 * reads a private SharedPreferences file, logout deletes the account, and closePage/closeActivity
 * finish the held Activity. Every other bridge method only logs its input and reports success with
 * an empty map.
 */
package com.tencent.ktsdk.vipcharge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class H5JsAPITVPAIBase {
    private final static String TAG = "H5JsAPITVPAIBase";
    /**
     * The Activity that hosts the page; closePage and closeActivity finish it. It may be null,
     * which is why both check it first.
     */
    private Activity mActivity;

    public H5JsAPITVPAIBase(Activity act){
        mActivity = act;
    }

    /**
     * Expects an object such as {"msg":"..."}. A missing "msg" key or malformed JSON throws
     * JSONException, which is caught and printed, and the page still gets code 0 and "log
     * success". An empty message is skipped rather than logged.
     */
    @JavascriptInterface
    public String log(String jsonParams){
        try {
            JSONObject jsonObj = new JSONObject(jsonParams);
            String msgToPrint = jsonObj.getString("msg");
            if (!TextUtils.isEmpty(msgToPrint)) {
                TVCommonLog.i(TAG, msgToPrint);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return JsApiResult.buildJsApiReturn(0, "log success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String getUserInfo(String jsonParams)
    {
        TVCommonLog.i(TAG, "jsapi getUserInfo json : " + jsonParams);
        HashMap<String, Object> data = new HashMap<String, Object>();
        // When the login is not expired, the account base fields go into data with state 0.
        // Otherwise data carries only a message and state 1. The outer code is 0 in both cases, so
        // the page must read "state" to tell them apart.
        if (!VipchargeInstance.isLoginExpired()) {
            VipchargeInterface.AccountBaseInfo info = AccountDBHelper.getInstance().getAccountBaseInfo();
            data.put("nick", info.nick);
            data.put("face", info.face);
            data.put("openid", info.openId);
            data.put("access_token", info.accessToken);
            data.put("state", 0);
        }else{
            data.put("msg", "未登录");
            data.put("state", 1);
        }
        return JsApiResult.buildJsApiReturn(0, "getUserInfo succcess", data);
    }

    @JavascriptInterface
    public String getQUA(String jsonParams) {
        TVCommonLog.i(TAG, "jsapi getQUA json : " + jsonParams);
        HashMap<String, Object> json_map = new HashMap<String, Object>();
        // The QUA string is encoded from the SDK's PR value, so getQUA and getAppInfo always
        // return the same "qua".
        json_map.put("qua", TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
        return JsApiResult.buildJsApiReturn(0, "getQUA success", json_map);
    }

    @JavascriptInterface
    public String getAppInfo(String jsonParams) {
        TVCommonLog.i(TAG, "jsapi getAppInfo json : " + jsonParams);
        HashMap<String, Object> json_map = new HashMap<String, Object>();
        // appversion and macaddress are always empty strings. Both androidid and guid are filled
        // from the same getGuid value.
        json_map.put("appversion", "");
        json_map.put("macaddress", "");
        json_map.put("channelid", TvTencentSdk.getmInstance().getChannel());
        json_map.put("androidid", TvTencentSdk.getmInstance().getGuid());
        json_map.put("guid", TvTencentSdk.getmInstance().getGuid());
        json_map.put("qua", TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
        return JsApiResult.buildJsApiReturn(0, "getAppInfo success", json_map);
    }

    /**
     * onlogin and the bridge methods that follow it with the same body are stubs. They log the raw
     * parameter and return code 0 with an empty data map, so a page sees success even though
     * nothing happens unless a subclass overrides them.
     */
    @JavascriptInterface
    public String onlogin(String jsonParams) {
        TVCommonLog.i(TAG, "onlogin json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "onlogin success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String getWebkeyFlag(String jsonParams){
        TVCommonLog.i(TAG, "jsapi getWebkeyFlag json : " + jsonParams);
        HashMap<String, Object> data = new HashMap<String, Object>();
        // mWebVerKey starts at "0" and is replaced only when VipchargeConfig.defaultFlag is 17 or
        // less. In that case the stored "webkeyFlag" value is used, or "2" if nothing is stored.
        // With a flag of 18 the page gets "0"; with a flag of 17 and nothing stored it gets "2".
        data.put("mWebVerKey", "0");
        if (VipchargeConfig.defaultFlag <= 17) {
            data.put("mWebVerKey", CommonShellAPI.getStringForKey("webkeyFlag", "2"));
        }
        return JsApiResult.buildJsApiReturn(0, "getWebkeyFlag success", data);
    }

    @JavascriptInterface
    public String onPay(String jsonParams) {
        TVCommonLog.i(TAG, "onPay json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "onPay success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String tryPlay(String jsonParams) {
        TVCommonLog.i(TAG, "tryPlay json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "tryPlay success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String play(String jsonParams) {
        TVCommonLog.i(TAG, "play json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "play success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String startPlayer(String jsonParams) {
        TVCommonLog.i(TAG, "startPlayer json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "startPlayer success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String startDetail(String jsonParams) {
        TVCommonLog.i(TAG, "startDetail json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "startDetail success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String startBind(String jsonParams) {
        TVCommonLog.i(TAG, "startBind json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "startBind success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String h5PageReport(String jsonParams) {
        TVCommonLog.i(TAG, "h5PageReport json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "h5PageReport success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String startLiveDetail(String jsonParams){
        TVCommonLog.i(TAG, "startLiveDetail json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "startLiveDetail success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String notifySyncFollowList(String jsonParams){
        TVCommonLog.i(TAG, "notifySyncFollowList json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "notifySyncFollowList success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String startSportsMatchActivity(String jsonParams){
        TVCommonLog.i(TAG, "startSportsMatchActivity json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "startSportsMatchActivity success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String writePayInfo(String jsonParams){
        TVCommonLog.i(TAG, "writePayInfo json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "writePayInfo success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String jumpAppPage(String jsonParams){
        TVCommonLog.i(TAG, "jumpAppPage json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "jumpAppPage success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String startPay(String jsonParams){
        TVCommonLog.i(TAG, "startPay json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "startPay success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String setInfo(String jsonParams) {
        TVCommonLog.i(TAG, "setInfo json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "setInfo success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String open(String jsonParams) {
        TVCommonLog.i(TAG, "open json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "open success", new HashMap<String, Object>());
    }

    /**
     * Looks up one value by the "key" in the request. The keys "pay", "login" and "AccountInfo"
     * are answered from the account database. Any other key is answered from the "h5_info_record"
     * preferences. The result always has code 0. When nothing is found or any step fails, "value"
     * is an empty JSON object.
     */
    @JavascriptInterface
    public String getInfo(String jsonParams) {
        TVCommonLog.i(TAG, "getInfo json:" + jsonParams);

        HashMap<String, Object> result_json_map = new HashMap<String, Object>();
        // Stays null if parsing fails before "key" is read, and the fallback result then reports
        // "key" as null.
        String key = null;

        try {
            Context context = TvTencentSdk.getmInstance().getContext();

            JSONObject reader_json_obj = new JSONObject(jsonParams);
            key = reader_json_obj.getString("key");

            // The three account keys share one JSON shape. A null account record skips the early
            // return and falls through to the empty-value result.
            if ("pay".equals(key) || "login".equals(key) || "AccountInfo".equals(key)) {
                VipchargeInterface.AccountInfo accountInfo = AccountDBHelper.getInstance().getAccountInfo();
                if (accountInfo != null) {
                    JSONObject obj = new JSONObject();

                    obj.put("open_id", accountInfo.open_id);
                    // String flags become booleans. Only "1", in any case, gives true; null, empty
                    // or any other text gives false. is_login and is_expired below follow the same
                    // rule.
                    if (!TextUtils.isEmpty(accountInfo.nick_encode) && "1".equalsIgnoreCase(accountInfo.nick_encode)) {
                        obj.put("nick_encode", true);
                    } else {
                        obj.put("nick_encode", false);
                    }
                    obj.put("nick", accountInfo.nick);
                    obj.put("access_token", accountInfo.access_token);
                    obj.put("logo", accountInfo.logo);
                    obj.put("thd_account_name", accountInfo.thd_account_name);
                    obj.put("thd_account_id", accountInfo.thd_account_id);
                    obj.put("md5", accountInfo.md5);
                    obj.put("kt_login", accountInfo.kt_login);
                    obj.put("vuserid", accountInfo.vuserid);
                    obj.put("vusession", accountInfo.vusession);
                    obj.put("kt_userid", accountInfo.kt_userid);
                    obj.put("main_login", accountInfo.main_login);
                    if (!TextUtils.isEmpty(accountInfo.is_login) && "1".equalsIgnoreCase(accountInfo.is_login)) {
                        obj.put("is_login", true);
                    } else {
                        obj.put("is_login", false);
                    }
                    if (!TextUtils.isEmpty(accountInfo.is_expired) && "1".equalsIgnoreCase(accountInfo.is_expired)) {
                        obj.put("is_expired", true);
                    } else {
                        obj.put("is_expired", false);
                    }
                    result_json_map.put("value", obj);
                    result_json_map.put("key", key);
                    return JsApiResult.buildJsApiReturn(0, "getInfo success", result_json_map);
                }
            } else {
                // Only the read side is here. Each stored value must be a JSON object string,
                // because it is parsed as one before it is returned.
                SharedPreferences sp = context.getSharedPreferences("h5_info_record", Activity.MODE_PRIVATE);
                if (sp.contains(key)) {
                    // If the stored text is not a valid JSON object, the JSONException is caught
                    // below and the page receives the empty value instead of the raw string.
                    result_json_map.put("value", new JSONObject(sp.getString(key, "")));
                    result_json_map.put("key", key);
                    return JsApiResult.buildJsApiReturn(0, "getInfo success", result_json_map);
                }
            }
        } catch (Exception e) {
            // Catching Exception covers bad request JSON, a missing "key", JSON building errors
            // and a stored value that does not parse. All of them end in the fallback below.
            TVCommonLog.e(TAG, "### getInfo Exception:" + e.toString());
        }

        // Reached when the key is unknown, the account is null, or an exception was caught. It is
        // still reported as "getInfo success".
        result_json_map.put("key", key);
        result_json_map.put("value", new JSONObject());
        return JsApiResult.buildJsApiReturn(0, "getInfo success", result_json_map);
    }

    @JavascriptInterface
    public String uploadLog(String jsonParams) {
        TVCommonLog.i(TAG, "uploadLog json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "uploadLog success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String getDeviceInfo(String jsonParams) {
        TVCommonLog.i(TAG, "getDeviceInfo json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "getDeviceInfo success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String getTvskey(String jsonParams) {
        TVCommonLog.i(TAG, "getTvskey json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "getTvskey success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String logout(String jsonParams) {
        TVCommonLog.i(TAG, "logout json:" + jsonParams);
        // Removes the stored account before replying. The reply is always code 0 and does not
        // reflect whether the deletion did anything.
        AccountDBHelper.getInstance().deleteAccount();
        return JsApiResult.buildJsApiReturn(0, "logout success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String getJsApiInfo(String jsonParams) {
        TVCommonLog.i(TAG, "getJsApiInfo json:" + jsonParams);
        HashMap<String, Object> json_map = new HashMap<String, Object>();
        // The reported bridge version is a fixed "1.0".
        json_map.put("version", "1.0");
        return JsApiResult.buildJsApiReturn(0, "getJsApiInfo call", json_map);
    }

    @JavascriptInterface
    public String getIotBindList(String jsonParams) {
        TVCommonLog.i(TAG, "getIotBindList json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "getIotBindList success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String delAllIotBind(String jsonParams) {
        TVCommonLog.i(TAG, "delAllIotBind json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "delAllIotBind success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public void onPageLoadError(final String url, final int errCode) {
        TVCommonLog.i(TAG, "### onPageLoadError url:" + url);
        TVCommonLog.i(TAG, "### onPageLoadError errCode:" + errCode);
    }

    @JavascriptInterface
    public void onPageLoadSuccess(final String url, final int initTime, final int loadTime) {
        TVCommonLog.i(TAG, "### onPageLoadSuccess url:" + url);
        TVCommonLog.i(TAG, "### onPageLoadSuccess initTime:" + initTime);
        TVCommonLog.i(TAG, "### onPageLoadSuccess loadTime:" + loadTime);
    }

    @JavascriptInterface
    public void onPageLoadFinish(final String url, final int errCode, final String errMsg, int state, long initTime, long netReqTime, long downloadTime, long parseTime, long renderTime, long loadTime) {
        TVCommonLog.i(TAG, "### onPageLoadFinish url:" + url);
        TVCommonLog.i(TAG, "### onPageLoadSuccess errCode:" + errCode);
    }

    @JavascriptInterface
    public String showToast(String jsonParams) {
        TVCommonLog.i(TAG, "showToast json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "showToast success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String hideLoading(String jsonParams) {
        TVCommonLog.i(TAG, "hideLoading json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "hideLoading success", new HashMap<String, Object>());
    }


    @JavascriptInterface
    public String showLoading(String jsonParams) {
        TVCommonLog.i(TAG, "showLoading json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "showLoading success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String closePage(String jsonParams) {
        TVCommonLog.i(TAG, "closePage json:" + jsonParams);
        // finish() is only requested here; the Activity closes later through its normal lifecycle.
        // With no Activity the call is skipped, but success is still returned.
        if (mActivity != null) {
            mActivity.finish();
        }
        return JsApiResult.buildJsApiReturn(0, "closePage success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String closeActivity(String jsonParams) {
        // Behaves exactly like closePage. Both names finish the same held Activity.
        TVCommonLog.i(TAG, "closeActivity json:" + jsonParams);
        if (mActivity != null) {
            mActivity.finish();
        }
        return JsApiResult.buildJsApiReturn(0, "closeActivity success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String startProjectionConnect(String jsonParams) {
        TVCommonLog.i(TAG, "startProjectionConnect json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "startProjectionConnect success", new HashMap<String, Object>());
    }

    @JavascriptInterface
    public String screenCap(String jsonParams) {
        TVCommonLog.i(TAG, "screenCap json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "screenCap success", new HashMap<String, Object>());
    }

    /**
     * Like the other stubs, notify only logs its argument and returns code 0 with an empty data
     * map.
     */
    @JavascriptInterface
    public String notify(String jsonParams) {
        TVCommonLog.i(TAG, "notify json:" + jsonParams);
        return JsApiResult.buildJsApiReturn(0, "notify success", new HashMap<String, Object>());
    }
}
