/*
 * Shows a web page in an activity built on WebBaseActivity and gives that page a JavaScript bridge
 * to the device and the SDK. initData sets the page address and makeUrl then adds identity query
 * parameters to it. getJSInterfaceObj hands the page a UniSDKImpl, whose methods return app, user
 * and device details as JSON strings, show or hide loading and toasts, and start log upload and
 * screen capture. The private helpers and the static getReturnValue build the strings those bridge
 * methods return. They share the context field and the inherited mUrl.
 */
package com.tencent.ktsdk.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.ktsdk.common.common.DomainConfig;
import com.tencent.ktsdk.common.log.IpUtils;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.log.upload.LogUploadManager;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.ktsdk.report.KtcpMtaSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;
import com.tencent.p2pproxy.DownloadFacade;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSpeedActivity extends WebBaseActivity {

    private static final String TAG = "NetworkSpeedActivity";
    public static final String INTENT_KEY_URL = "h5page_url";

    /**
     * Holds this activity for the MtaSdkUtils calls and the bridge methods. It is set only after
     * super.onCreate returns, so it is still null while that call runs.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle bundle) {
        mClassName = TAG;
        TVCommonLog.d(TAG, "onCreate");
        super.onCreate(bundle);
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getQuaInfo() {
        return super.getQuaInfo();
    }

    @Override
    protected void onPageLoadFinished(String s) {
        TVCommonLog.i(TAG, "onPageLoadFinished");
        super.onPageLoadFinished(s);
    }

    @Override
    protected void onPageLoadStarted(String s) {
        TVCommonLog.i(TAG, "onPageLoadStarted");
        super.onPageLoadStarted(s);
    }

    @Override
    protected String getPT() {
        TVCommonLog.i(TAG, "getPT");
        return TvTencentSdk.getmInstance().getPT();
    }

    @Override
    protected int getChannelID() {
        TVCommonLog.i(TAG, "getChannelID");
        // A channel string that is not a decimal integer makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(TvTencentSdk.getmInstance().getChannel());
    }

    @Override
    protected void initData() {
        // The address already has a query string after the "?", so makeUrl joins its extra
        // parameters with "&" rather than starting a new query.
        mUrl = "https://" + DomainConfig.getInstance().getTvHost() + "/i-tvbin/pay/tpl?proj=pay&page=autodata";
        TVCommonLog.i(TAG, "initData, mUrl: " + mUrl);
    }

    @Override
    protected String makeUrl() {
        // An empty address is returned unchanged; only a log line marks that case.
        if (TextUtils.isEmpty(mUrl)) {
            TVCommonLog.i(TAG, "no url from server,use the default url");
        } else {
            StringBuilder mstrbPostParam = new StringBuilder();
            String qua = MtaSdkUtils.genSelfMtaQUA(context, true, "");
            String openid = TvTencentSdk.getmInstance().getOpenId();
            String accesstoken = TvTencentSdk.getmInstance().getAccessToken();
            openid = openid == null ? "" : openid;
            accesstoken = accesstoken == null ? "" : accesstoken;
            // Each check is a plain substring test on the whole address, so a key counts as
            // present if its name with "=" appears anywhere in it.
            if (!mUrl.contains("guid=")) {
                mstrbPostParam.append("&guid=").append(mGuid);
            }
            if (!mUrl.contains("Q-UA=")) {
                mstrbPostParam.append("&Q-UA=").append(qua);
            }
            if (!mUrl.contains("skey=")) {
                mstrbPostParam.append("&skey=").append(TvTencentSdk.getmInstance().getGuidToken());
            }
            if (!mUrl.contains("openid=")) {
                mstrbPostParam.append("&openid=").append(openid);
            }
            if (!mUrl.contains("accesstoken=")) {
                mstrbPostParam.append("&accesstoken=").append(accesstoken);
            }

            // the first parameter starts the query string when the url has none yet
            if (mstrbPostParam.length() > 0 && !mUrl.contains("?")) {
                // Every appended piece starts with "&", so swapping the first character turns that
                // ampersand into the query's "?".
                mstrbPostParam.replace(0, 1, "?");
            }

            // mUrl is overwritten here, so a second call finds every key already present and adds
            // nothing. For example, the initData address becomes
            // ".../tpl?proj=pay&page=autodata&guid=G&Q-UA=Q&skey=S&openid=O&accesstoken=A".
            mUrl += mstrbPostParam.toString();
        }

        TVCommonLog.d(TAG, "makeUrl done");
        return mUrl;
    }

    @Override
    protected int getLayoutResId() {
        return ResHelper.getLayoutResIDByName(this, "kttv_vipcharge_layout_charge_activity");
    }

    @Override
    protected Object getJSInterfaceObj() {
        return new UniSDKImpl();
    }

    /**
     * The page calls these methods from JavaScript; each call that returns data hands back a
     * String, and the page must parse it as JSON.
     */
    public class UniSDKImpl {
        @JavascriptInterface
        public void log(String msg) {
            TVCommonLog.i(TAG, "[JS msg]: " + msg);
        }

        @JavascriptInterface
        public void showLoading() {
            TVCommonLog.i(TAG, "showLoading");
            showProgressbarAndBackground();
        }

        @JavascriptInterface
        public void hideLoading() {
            TVCommonLog.i(TAG, "hideLoading");
            hideProgressbarAndBackground();
        }

        @JavascriptInterface
        public String getAppInfo() {
            // A JSONException partway through is only logged, so the page still receives the
            // fields put before it.
            JSONObject appObj = new JSONObject();
            try {
                appObj.put("appversion", PluginUtils.getShellVersName());
                appObj.put("macaddress", MtaSdkUtils.getEthMac(context));
                appObj.put("channelid", getChannelID());
                appObj.put("androidid", getAndroidID());
                appObj.put("qua", MtaSdkUtils.genMTAQUA(context, false, "", true));
                appObj.put("appid", TvTencentSdk.getmInstance().getAppid());
            } catch (JSONException e) {
                TVCommonLog.e(TAG, "json exception: " + e.toString());
            }
            String jsonString = appObj.toString();
            TVCommonLog.d(TAG, "getAppInfo: " + jsonString);
            return jsonString;
        }

        @JavascriptInterface
        public String getUserInfo() {
            // A null openid or access token is sent as an empty string, so the page always finds
            // both keys.
            JSONObject uiObj = new JSONObject();
            String qua = MtaSdkUtils.genMTAQUA(context, false, "", true);
            String openid = TvTencentSdk.getmInstance().getOpenId();

            String accesstoken = TvTencentSdk.getmInstance().getAccessToken();
            openid = openid == null ? "" : openid;
            accesstoken = accesstoken == null ? "" : accesstoken;
            try {
                uiObj.put("openid", openid);
                uiObj.put("access_token", accesstoken);
                uiObj.put("guid", TvTencentSdk.getmInstance().getGuid());
                uiObj.put("qua", qua);
                uiObj.put("appver", PluginUtils.getShellVersName());
            } catch (JSONException e) {
                TVCommonLog.e(TAG, "json exception: " + e.toString());
            }
            String jsonString = uiObj.toString();
            // Only the length is logged here; the JSON itself is not written to the log.
            TVCommonLog.d(TAG, "getUserInfo, length: " + jsonString.length());
            return jsonString;
        }

        @JavascriptInterface
        public void showToast(String tipsTxt) {
            showToastTipsTop(tipsTxt);
        }

        @JavascriptInterface
        public String getDeviceInfo(String action, String param) {
            TVCommonLog.d(TAG, "JSAPI:getDeviceInfo");
            // Each entry is a ready-made fragment from generateValue. If an exception is thrown,
            // the entries added before it are still returned and the later ones are left out.
            ArrayList<String> list = new ArrayList<String>();
            try {
                list.add(generateValue("devInfo", "设备信息", getDevice()));
                list.add(generateValue("ethMac", "有线MAC地址", MtaSdkUtils.getEthMac(context)));
                list.add(generateValue("IpAddr", "IP地址", IpUtils.getClientIp(context, false)));
                list.add(generateValue("wifiMac", "无线MAC地址", MtaSdkUtils.getWifiMacAddr(context)));
                list.add(generateValue("guid", "GUID", KtcpMtaSdk.getBoxGuid(context)));
                list.add(generateValue("appInfo", "版本信息", getVersionInfo()));
                list.add(generateValue("resolution", "分辨率", MtaSdkUtils.getScreenResolution(context)));
                list.add(generateValue("appStartTm", "启动时间", getAppStartTime()));
                list.add(generateValue("platform", "平台号", TvTencentSdk.getmInstance().getPlatformId()));
                list.add(generateValue("playerSdkVr", "播放器SDK", TVK_SDKMgr.getSdkVersion()));
                list.add(generateValue("p2pSdkVr", "下载组件SDK", getP2PVs()));
                list.add(generateValue("uniSdkVr", "统一SDK版本", getUniSdkVr()));
                list.add(generateValue("playerCoreVr", "PlayerCore版本", getPlayerCoreVs()));
                list.add(generateValue("cpuInfo", "CPU核数", "" + MtaSdkUtils.getCPUNumCores()));
                // The reported figure is getTotalMemory divided by 1024; a total of 2097152 gives
                // 2048.
                list.add(generateValue("memoryInfo", "内存大小(M)", "" + MtaSdkUtils.getTotalMemory() / 1024));
            } catch (Exception ex) {
                TVCommonLog.d(TAG, "getDeviceInfo, ex: " + ex.toString());
            }

            // the list's brackets become object braces around the "key":{...} entries
            StringBuilder sb = new StringBuilder("{");
            sb.append("\"ret\":0,\"msg\":\"\",\"data\":");
            // ArrayList.toString joins the items with ", ", so two entries give
            // data:{"devInfo":{"tit":"...","val":"..."}, "ethMac":{...}}. The whole reply always
            // has ret 0.
            sb.append(list.toString().replace("[", "{").replace("]", "}"));
            sb.append("}");
            return sb.toString();
        }

        @JavascriptInterface
        public String uploadLog(String title, String content) {
            TVCommonLog.d(TAG, "JSAPI:uploadLog");
            // title and content are not used; the upload is started with fixed arguments on the
            // SDK context. The reply below is built right after this call and does not look at the
            // upload's result.
            LogUploadManager.getInstance().doUploadLogByType(TvTencentSdk.getmInstance().getContext(), false, 103, 19, null, true);
            return getReturnValue(0, "", null);
        }

        @JavascriptInterface
        public String screenCap() {
            TVCommonLog.d(TAG, "JSAPI:screenCap");
            // The reply is built right after capture is started and always reports ret 0.
            ScreenCapUtils.startScreenCap(NetworkSpeedActivity.this);
            return getReturnValue(0, "", null);
        }

        @JavascriptInterface
        public String openTarget(int target, String params, String postData) {
            TVCommonLog.d(TAG, "JSAPI:openTarget");
            return getReturnValue(0, "", null);
        }
    }

    /**
     * Builds {"ret":...,"msg":...,"data":[...]}, where each map entry with a non-null value
     * becomes the string "key:value" in the array. A null or empty map gives an empty array, so
     * getReturnValue(0, "", null) yields {"ret":0,"msg":"","data":[]}. An exception is logged and
     * the object built so far is returned.
     */
    public static String getReturnValue(int ret, String msg, Map<String, String> data) {
        JSONObject json = new JSONObject();
        try {
            json.put("ret", ret);
            json.put("msg", msg);
            JSONArray jsData = new JSONArray();
            if (data != null && data.size() > 0) {
                for (String key : data.keySet()) {
                    String value = data.get(key);
                    if (null != value) {
                        JSONObject jsObj = new JSONObject();
                        jsObj.put(key, value);
                        jsData.put(key + ":" + value);
                    }
                }
            }
            json.put("data", jsData);
        } catch (Exception ex) {
            TVCommonLog.d(TAG, "getReturnValue, ex: " + ex.toString());
        }

        TVCommonLog.d(TAG, "getReturnValue, json: " + json.toString());
        return json.toString();
    }

    private String getUniSdkVr() {
        // A fixed text; it does not come from any library call.
        return "3.3.0.4(1304, SDK_VC: 1304)";
    }

    /**
     * Produces "versionName(versionCode, PT, channel)", for example "1.0(10, pt, 123)".
     */
    private String getVersionInfo() {
        return MtaSdkUtils.getVersionName(context) + "(" + MtaSdkUtils.getVersionCode(context) + ", " +
                TvTencentSdk.getmInstance().getPT() + ", " + TvTencentSdk.getmInstance().getChannel() + ")";
    }

    private String getP2PVs() {
        String vs = DownloadFacade.instance().getVersion();
        return TextUtils.isEmpty(vs) ? "V0.0.0.0" : vs;
    }

    private String getPlayerCoreVs() {
        final String DEFAULT_VS = "V0.0.0.0";
        try {
            String vs = PlayerNative.getPlayerVersion();
            if (!TextUtils.isEmpty(vs)) {
                return vs;
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "getPlayerCoreVs, ex: " + e.toString());
        }

        return DEFAULT_VS;
    }


    /**
     * new Date reads KtcpMtaSdk.startTime as milliseconds since the epoch. The time is shown in
     * the device's default time zone, with Chinese year, month and day markers and four spaces
     * before the clock time.
     */
    private String getAppStartTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
        Date date = new Date(KtcpMtaSdk.startTime);
        return format.format(date);
    }


    private String getDevice() {
        // Joins board, model and device with underscores, for example "b_m_d".
        return MtaSdkUtils.getBoard(context) + "_" + MtaSdkUtils.getModel(context) + "_" + MtaSdkUtils.getDevice();
    }


    /**
     * Produces one object member, not a whole object: generateValue("guid", "GUID", "abc") gives
     * "guid":{"tit":"GUID","val":"abc"}. getDeviceInfo wraps these members in braces.
     */
    private String generateValue(String key, String title, String value) {
        return "\"" + key + "\":" + "{" + "\"tit\":\"" + title + "\"," + "\"val\":\"" + value + "\"}";
    }


}
