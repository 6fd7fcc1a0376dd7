/*
 * Fetches a fixed set of named settings from a remote config endpoint in one HTTP request and
 * serves them to the SDK by key. loadAsync runs on the SDK's shared executor. requestConfig
 * returns the response's data object or null. saveConfig then rewrites both the static configCache
 * and the commoncfgmanager SharedPreferences file, and derives a few integer settings. getConfig
 * and getConfigInt read configCache first and fall back to SharedPreferences, so values from an
 * earlier successful fetch stay readable after a restart or a failed request.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonConfigManager {

    public static int sCount = 0;
    private static HashMap<String, String> configCache = new HashMap<>();
    /**
     * Returns at once; the fetch, save and follow-up calls run later on the executor, so getConfig
     * calls made before then see only what the cache or SharedPreferences already held.
     */
    public static void loadAsync(final Context context) {
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // A null context only logs and skips the whole task, including the follow-up calls
                // below.
                if (context == null) {
                    TVCommonLog.e(TAG, "context is null.");
                    return;
                }
                JSONObject requestCfg = requestConfig(configKeys, context);
                if (requestCfg != null) {
                    saveConfig(requestCfg, context);
                } else {
                    TVCommonLog.e(TAG, "loadingCommonCfg fail,close httpdns");
                    //请求失败且缓存为空时从sp取
                    if (configCache.size() == 0) {
                        SharedPreferences sp = context.getSharedPreferences("commoncfgmanager", 0);
                        configCache.clear();
                        for (String key : configKeys) {

                            String value = sp.getString(key, "");
                            configCache.put(key, value);
                        }
                    }
                }
                // Runs after every attempt, success or failure.
                IrsIvtDataReport.getInstance().triggerReport();

                MtaSdkUtils.getTotalMemory();
                MtaSdkUtils.getCPUNumCores();
                ServerTimeHelper.getInstance().refreshServerTime();
            }
        });
    }

    private static final String TAG = "AllLocalConfigMng";
    /**
     * Each fetch requests exactly these keys, and saveConfig copies only these out of the
     * response.
     */
    private static String[] configKeys = new String[]{
            "login_check_period",
            "p2p_max_memory",
            "msg_report_span_cfg",
            "vip_pay_config",
            "login_check_flag",
            "token_refresh_cfg",
            "extend_cookie",
            "charge_inf_flg",
            "player_sdk_config",
            "multi_screen_config",
            "def_pay_cfg",
            "irs_report_cfg"
    };


    /**
     * The prefix ends in '?' so requestConfig can append the query directly; a
     * NoClassDefFoundError from TvTencentSdk falls back to a fixed host.
     */
    private static String getCfgUrl() {
        String result = "";
        try {
            result = "http://" + TvTencentSdk.getmInstance().getLicenseDomain() + "/i-tvbin/cfg/get_cfg?";
        } catch (NoClassDefFoundError e) {
            TVCommonLog.e(TAG, "init, ex: " + e.toString());
            result = "http://config.example/i-tvbin/cfg/get_cfg?";
        }
        return result;
    }

    /**
     * Returns data only on HTTP 200 with result.ret equal to 0; another status, a non-zero ret, a
     * network error or malformed JSON is logged and gives null.
     */
    private static JSONObject requestConfig(String[] cfgName, Context context){
        JSONObject result = null;
        String cfgNameStr = "";
        if(cfgName != null && cfgName.length > 0 ) {
            for (int i =0 ; i< cfgName.length; i++) {
                // Joins with '+' and no trailing separator, e.g. {a, b, c} becomes a+b+c; a null
                // or empty array leaves it empty.
                if( i == cfgName.length -1) {
                    cfgNameStr += cfgName[i];
                    continue;
                }
                cfgNameStr += cfgName[i] + "+";
            }
        }
        String strQua = MtaSdkUtils.getPluginQUA(context);
        String guid = GuidDataMng.getGuid();
        try {
            String userInfo = "{}";

            // cfg_names is URL-encoded, so the '+' separators travel as %2B; guid and Q-UA are
            // appended unencoded.
            String requestUrl = getCfgUrl() + "protocol_version=1"
                    + "&user_info=" + URLEncoder.encode(userInfo) + "&format=json&version=0&need_client_ip=1&need_server_time=1&cfg_names="
                    + URLEncoder.encode(cfgNameStr) + "&guid=" + guid + "&Q-UA=" + strQua;
            TVCommonLog.i(TAG, "### getCommonCfg requestUrl:" + requestUrl);

            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(requestUrl);
            // Connect and read timeouts are both 5000 ms; a stalled server throws into the catch
            // below.
            httpClient.getParams().setParameter(
                    HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
            httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,
                    5000);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                // 获得相应的entity(消息主体)
                HttpEntity entity = httpResponse.getEntity();

                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                InputStream inputStream = entity.getContent();
                int len = -1;
                // Reads the body in 1024-byte chunks; toString then decodes it with the platform
                // default charset.
                while ((len = inputStream.read(bytes)) != -1) {
                    arrayOutputStream.write(bytes, 0, len);
                }
                String jsonResult = arrayOutputStream.toString();
                arrayOutputStream.close();
                inputStream.close();
                // 处理返回数据
                TVCommonLog.i(TAG, "jsonResult:"+jsonResult);
                JSONObject jsonObject = new JSONObject(jsonResult);
                // A missing result, ret or data field throws JSONException, caught below as a
                // failure.
                JSONObject jsonResultObj = jsonObject.getJSONObject("result");
                int ret = jsonResultObj.getInt("ret");
                if (ret == 0) {
                    result  =  jsonObject.getJSONObject("data");
                }else {
                    String msg = jsonResultObj.getString("msg");
                    TVCommonLog.e(TAG, "ret != 0," + cfgNameStr + " msg:" + msg);
                }
            } else {
                TVCommonLog.e(TAG, "getCommonCfg " + cfgNameStr + " statusCode:" + statusCode);
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "getCommonCfg " + cfgNameStr + " Exception:" + e.getMessage());
        }
        return result;
    }

    /**
     * Clearing the editor and cache first means a key absent or empty in this response is dropped
     * from both instead of keeping an earlier value.
     */
    private static void saveConfig(JSONObject requestCfg, Context context) {
        SharedPreferences sp = context.getSharedPreferences("commoncfgmanager", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        configCache.clear();
        for (String key: configKeys) {
            String value = requestCfg.optString(key);
            if (!TextUtils.isEmpty(value)) {
                TVCommonLog.i(TAG, "save " + key + " = " + value);
                //播放器sdk配置不放入sp，只放到配置缓存
                if (!"player_sdk_config".equalsIgnoreCase(key)) {
                    editor.putString(key, value);
                }
                configCache.put(key, value);
            }
        }
        editor.commit();
        try {
            // One try wraps this whole pass, so a JSONException on one key skips every later key
            // in configKeys; the raw values committed above stay saved.
            for (String key : configKeys) {
                String value = requestCfg.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    if (TextUtils.equals(key, "p2p_max_memory")) {
                        int totalMemory = MtaSdkUtils.getTotalMemory();
                        int i = 256;
                        // E.g. totalMemory 600000 is not below 512000 but is below 716800, so
                        // device_768M is read. getInt throws if that field is missing, so the
                        // initial 256 is never stored.
                        if (totalMemory < 512000) {
                            i = new JSONObject(value).getInt("device_512M");
                        } else if (totalMemory < 716800) {
                            i = new JSONObject(value).getInt("device_768M");
                        } else if (totalMemory < 1048576) {
                            i = new JSONObject(value).getInt("device_1G");
                        } else {
                            i = new JSONObject(value).getInt("device_above_1G");
                        }
                        MtaSdkUtils.setIntForKey(TvTencentSdk.getmInstance().getContext(), "p2p_max_memory", i);
                    } else if(TextUtils.equals(key, "login_check_period")) {
                        // A missing check_period stores 0.
                        int checkPeriod=new JSONObject(value).optInt("check_period");
                        MtaSdkUtils.setIntForKey(TvTencentSdk.getmInstance().getContext(), "login_check_period", checkPeriod);
                    } else if(TextUtils.equals(key, "msg_report_span_cfg")) {
                        // Missing fields default to 5 and true.
                        int spanTime = new JSONObject(value).optInt("time_span_min", 5) ;
                        MtaSdkUtils.setIntForKey(TvTencentSdk.getmInstance().getContext(),"msg_report_span_cfg",spanTime);
                        boolean isCanReport = new JSONObject(value).optBoolean("is_can_report",true);
                        ServerTimeHelper.getInstance().setCanReportApp(isCanReport);
                        TVCommonLog.i(TAG, "spanTime "+spanTime+", isCanReport:"+isCanReport);
                    }
                }
            }
        } catch (JSONException e1) {
            TVCommonLog.e(TAG, "save JSONException:" + e1.toString());
        }
    }

    /**
     * An absent or empty cached value falls through to SharedPreferences; an empty key, a missing
     * SDK context or a key found nowhere gives an empty string.
     */
    public static String getConfig(String key) {
        String result = "";
        if (TextUtils.isEmpty(key)) {
            TVCommonLog.i(TAG, "### getCommonCfg key empty");
            return result;
        }
        result = configCache.get(key);

        if (TextUtils.isEmpty(result)) {
            TVCommonLog.i(TAG, "### getCommonCfg from sharePrefernce");
            if (TvTencentSdk.getmInstance().getContext() == null) {
                TVCommonLog.i(TAG, "### getCommonCfg context null");
                return "";
            }
            // Same file saveConfig writes, opened through the SDK's context instead of the one
            // given to loadAsync.
            SharedPreferences sp = TvTencentSdk.getmInstance().getContext().getSharedPreferences("commoncfgmanager", 0);
            if (sp != null) {
                result = sp.getString(key, "");
            }
        }
        TVCommonLog.i(TAG, "### getCommonCfg " + key + " = " + result);

        return result;
    }

    /**
     * Parses the config value as a JSON object. For example, value {"n":3} with intKey n gives 3,
     * and with intKey m gives def. def is also returned for an empty value, invalid JSON or a
     * field getInt cannot convert.
     */
    public static int getConfigInt(String key, String intKey, int def) {
        int result = def;
        String str = getConfig(key);
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject.has(intKey)) {
                    result = jsonObject.getInt(intKey);
                }
            } catch (JSONException e) {
                TVCommonLog.e(TAG, "get " + key + " JSONException: " +  e.getMessage());
            }
        }
        return result;
    }
}
