/*
 * Sends two kinds of query, cid_vip and playable, to the TV host's open API and hands the reply's
 * JSON "data" object, as a string, to an OnQueryInfoListener. Each public method first checks the
 * network and its arguments on the caller's thread; on a failed check it reports a numeric code
 * and returns. Otherwise it submits a task to the SDK's common executor. That task builds a GET
 * query string, fetches it through connentUrl and parses the reply, so callbacks about the request
 * itself come from inside the executor task. connentUrl returns an empty string for any non-200
 * reply or exception, and the parsing step turns that into a failure report.
 */
package com.tencent.ktsdk.common.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.common.DomainConfig;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.ShellListenerUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no per-request state; TAG is its only field.
 */
public class VidelPlayableRequest {
    /**
     * Log tag shared by both query methods and by connentUrl.
     */
    private static String TAG = "VidelPlayableRequest";


    /**
     * 请求 cid_vip 接口，结果通过回调返回
     *
     * @param vodType               影片类型，0: 电影 1:轻视频
     * @param extraParamMap         查询参数
     *                              :cid         String 片组id
     *                              :vid         String 子影片id
     *                              :pid         String 轻视频id
     */
    public static void QueryCidVipInfo(final Context context, final String accessToken, final int vodType,
                                       final HashMap<String, String> extraParamMap, final ShellListenerUtils.OnQueryInfoListener onQueryInfoListener) {
        // The context is used only for this connectivity check. getActiveNetworkInfo returns null
        // when there is no default network, so that case also fails with 102.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
        if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
            if (onQueryInfoListener != null) {
                onQueryInfoListener.OnQueryFailed(102, "network isn't available.");
            }
            return;
        }

        // Only 0 and 1 are accepted. For example, vodType 2 is reported with code 103 before any
        // network work starts.
        if (vodType < 0 || vodType > 1) {
            TVCommonLog.e(TAG, "[QueryCidVipInfo] vodType isn't available.");

            if (onQueryInfoListener != null) {
                onQueryInfoListener.OnQueryFailed(103, "vodType isn't available, vodType: " + vodType);
            }
            return;
        }

        if (TextUtils.isEmpty(accessToken)) {
            TVCommonLog.e(TAG, "[QueryCidVipInfo] accessToken is null");

            if (onQueryInfoListener != null) {
                onQueryInfoListener.OnQueryFailed(104, "accessToken is empty, accessToken: " + accessToken);
            }
            return;
        }

        // A map with at least one entry passes this check even if it holds none of the needed
        // keys. The key check below then catches that, so {"x":"1"} passes here and fails with
        // 106.
        if (extraParamMap == null || extraParamMap.size() < 1) {
            TVCommonLog.e(TAG, "[QueryCidVipInfo] extraParamMap is empty.");

            if (onQueryInfoListener != null) {
                onQueryInfoListener.OnQueryFailed(105, "extraParamMap is empty, extraParamMap");
            }
            return;
        }

        // For vodType 0, at least one of cid or vid is enough; for vodType 1, pid is required. For
        // example, vodType 0 with only "pid" fails with 106.
        if ((vodType == 0 && !extraParamMap.containsKey("cid") && !extraParamMap.containsKey("vid"))
                || (vodType == 1 && !extraParamMap.containsKey("pid"))) {
            TVCommonLog.e(TAG, "[QueryCidVipInfo] extraParamMap don't contain key parameter.");

            if (onQueryInfoListener != null) {
                onQueryInfoListener.OnQueryFailed(106, "extraParamMap don't contain key parameter.");
            }

            return;
        }


        // If the response is empty or is not valid JSON, the JSONException is caught, logged and
        // reported to the listener as a failure.
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // The host is read when the task runs on the executor, not when QueryCidVipInfo is
                // called.
                String prefix = "https://" + DomainConfig.getInstance().getTvHost() + "/i-tvbin/open/cid_vip?";

                String Parameters = "version=1&format=json";
                String requestUrl = prefix + Parameters;


                StringBuilder urlEx = new StringBuilder(requestUrl);

                String access_token = "";
                try {
                    // Only the token is URL-encoded. For example, "a b+c" becomes "a+b%2Bc". UTF-8
                    // is a charset every Java platform must support, so the catch below is not
                    // expected to run.
                    access_token = URLEncoder.encode(accessToken, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    TVCommonLog.e(TAG, "UnsupportedEncodingException, ex: " + e.toString());
                }
                urlEx.append("&access_token=" + access_token);
                urlEx.append("&vod_type=" + vodType);

                // The earlier check already fixed vodType to 0 or 1, so the else branch means 1.
                // For example, vodType 1 with {pid: "p9"} appends "&vod_type=1&pid=p9".
                if (vodType == 0) {
                    if (extraParamMap.containsKey("cid")) {
                        // Map values are appended as given, without encoding.
                        urlEx.append("&cid=" + extraParamMap.get("cid"));
                    }

                    if (extraParamMap.containsKey("vid")) {
                        urlEx.append("&vid=" + extraParamMap.get("vid"));
                    }

                } else {


                    if (extraParamMap.containsKey("pid")) {
                        urlEx.append("&pid=" + extraParamMap.get("pid"));
                    }
                }



                // vendor_platform is always the last parameter. A full cid request therefore reads
                // "...?version=1&format=json&access_token=...&vod_type=0&cid=...&vid=...&vendor_platform=...".
                urlEx.append("&vendor_platform=" + CommonShellAPI.getmInstance().getPlatformId());

                // Blocks this executor thread until the GET completes or fails. An empty string
                // comes back on failure.
                String ret = connentUrl(urlEx.toString());
                // 只打印不含 access_token 的基础地址
                TVCommonLog.i(TAG, "[QueryCidVipInfo] requestUrl: " + requestUrl);
                TVCommonLog.i(TAG, "[QueryCidVipInfo] ret: " + ret);
                try {
                    JSONObject info = new JSONObject(ret);
                    // Uses getJSONObject, so a response without "result" throws and ends in the
                    // catch block, which reports a failure.
                    JSONObject result = info.getJSONObject("result");

                    // A missing "ret" defaults to 0 and is treated as success. Success then
                    // requires a "data" object; without one, getJSONObject throws and a failure
                    // is reported.
                    int code = result.optInt("ret", 0);
                    if (code == 0) {
                        JSONObject data = info.getJSONObject("data");
                        TVCommonLog.i(TAG, "[QueryCidVipInfo] data: " + data);

                        if (data != null && onQueryInfoListener != null) {
                            onQueryInfoListener.OnQuerySuccess(data.toString());
                        }
                        return;
                    } else {
                        // A failure message falls back to the whole result object. For example,
                        // {"ret":5} with no "msg" is reported as "get cid vip info failed. msg:
                        // {"ret":5}".
                        String msg = result.optString("msg");
                        if (TextUtils.isEmpty(msg)) {
                            msg = result.toString();
                        }
                        if (onQueryInfoListener != null) {
                            onQueryInfoListener.OnQueryFailed(107, "get cid vip info failed. msg: " + msg);
                        }
                    }

                } catch (JSONException e) {
                    // The JSONException message, for example from an empty reply, is passed to the
                    // listener as the failure text under the same code 107 as a non-zero ret.
                    TVCommonLog.e(TAG, "[QueryCidVipInfo] Exception: " + e.getMessage());
                    if (onQueryInfoListener != null) {
                        onQueryInfoListener.OnQueryFailed(107, "get cid vip info failed. msg: " + e.getMessage());
                    }
                }
            }
        });


    }

    /**
     * 请求 playable 接口，结果通过回调返回
     *
     * @param vodType               影片类型，0: 电影 1:轻视频
     * @param userType              0: 需要 vuid；1: 需要 open_accesstoken 和 open_openid
     * @param extraParamMap         查询参数
     *                              :cid         String 片组id
     *                              :vid         String 子影片id
     *                              :pid         String 轻视频id
     */
    public static void QueryPlayableInfo(final Context context, final String accessToken, final int vodType, final int userType,
                                         final HashMap<String, String> extraParamMap, final ShellListenerUtils.OnQueryInfoListener onQueryInfoListener) {
        // Runs the same connectivity check as QueryCidVipInfo and reports the same code 102.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
        if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
            if (onQueryInfoListener != null) {
                onQueryInfoListener.OnQueryFailed(102, "network isn't available.");
            }
            return;
        }

        if (vodType < 0 || vodType > 1) {
            TVCommonLog.e(TAG, "[QueryPlayableInfo] vodType isn't available.");

            if (onQueryInfoListener != null) {
                onQueryInfoListener.OnQueryFailed(103, "vodType isn't available, vodType: " + vodType);
            }
            return;
        }

        // userType is checked after vodType, so an input with both values out of range reports
        // 103, not 101.
        if (userType < 0 || userType > 1) {
            TVCommonLog.e(TAG, "[QueryPlayableInfo] userType isn't available.");

            if (onQueryInfoListener != null) {
                onQueryInfoListener.OnQueryFailed(101, "userType isn't available, userType: " + userType);
            }
            return;
        }

        if (TextUtils.isEmpty(accessToken)) {
            TVCommonLog.e(TAG, "[QueryPlayableInfo] accessToken is null");

            if (onQueryInfoListener != null) {
                onQueryInfoListener.OnQueryFailed(104, "accessToken is empty, accessToken: " + accessToken);
            }
            return;
        }

        if (extraParamMap == null || extraParamMap.size() < 1) {
            TVCommonLog.e(TAG, "[QueryPlayableInfo] extraParamMap is empty.");

            if (onQueryInfoListener != null) {
                onQueryInfoListener.OnQueryFailed(105, "extraParamMap is empty, extraParamMap");
            }
            return;
        }

        // The codes here are the reverse of QueryCidVipInfo: a missing cid/vid/pid is reported as
        // 107 in this method, while missing user keys below get 106.
        if ((vodType == 0 && !extraParamMap.containsKey("cid") && !extraParamMap.containsKey("vid"))
                || (vodType == 1 && !extraParamMap.containsKey("pid"))) {
            TVCommonLog.e(TAG, "[QueryPlayableInfo] extraParamMap don't contain key parameter.");

            if (onQueryInfoListener != null) {
                onQueryInfoListener.OnQueryFailed(107, "extraParamMap don't contain key parameter.");
            }

            return;
        }

        // userType 0 needs "vuid"; userType 1 needs both "open_accesstoken" and "open_openid". For
        // example, userType 1 with only open_accesstoken fails with 106.
        if ((userType == 0 && !extraParamMap.containsKey("vuid"))
                || (userType == 1 && (!extraParamMap.containsKey("open_accesstoken") || !extraParamMap.containsKey("open_openid")))) {
            TVCommonLog.e(TAG, "[QueryPlayableInfo] extraParamMap don't contain key parameter.");

            if (onQueryInfoListener != null) {
                onQueryInfoListener.OnQueryFailed(106, "extraParamMap don't contain key parameter.");
            }

            return;
        }

        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Same URL layout as QueryCidVipInfo, but with the playable path and extra user
                // parameters.
                String prefix = "https://" + DomainConfig.getInstance().getTvHost() + "/i-tvbin/open/playable?";

                String Parameters = "version=1&format=json";
                String requestUrl = prefix + Parameters;


                StringBuilder urlEx = new StringBuilder(requestUrl);

                String access_token = "";
                try {
                    access_token = URLEncoder.encode(accessToken, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    TVCommonLog.e(TAG, "UnsupportedEncodingException, ex: " + e.toString());
                }
                urlEx.append("&access_token=" + access_token);
                urlEx.append("&vod_type=" + vodType);

                if (vodType == 0) {
                    if (extraParamMap.containsKey("cid")) {
                        urlEx.append("&cid=" + extraParamMap.get("cid"));
                    }

                    if (extraParamMap.containsKey("vid")) {
                        urlEx.append("&vid=" + extraParamMap.get("vid"));
                    }

                } else {


                    if (extraParamMap.containsKey("pid")) {
                        urlEx.append("&pid=" + extraParamMap.get("pid"));
                    }
                }

                // pay_level is a fixed value. It comes before user_type, so the order is content
                // ids, then pay_level, then user fields, then vendor_platform.
                urlEx.append("&pay_level=2");

                urlEx.append("&user_type=" + userType);
                if (userType == 0) {
                    if (extraParamMap.containsKey("vuid")) {
                        urlEx.append("&vuid=" + extraParamMap.get("vuid"));
                    }
                } else {
                    // open_appid comes from the SDK instance, not the map, and is added for every
                    // userType 1 request.
                    urlEx.append("&open_appid=" + TvTencentSdk.getmInstance().getAppid());
                    if (extraParamMap.containsKey("open_accesstoken")) {
                        urlEx.append("&open_accesstoken=" + extraParamMap.get("open_accesstoken"));
                    }

                    if (extraParamMap.containsKey("open_openid")) {
                        urlEx.append("&open_openid=" + extraParamMap.get("open_openid"));
                    }
                }


                urlEx.append("&vendor_platform=" + CommonShellAPI.getmInstance().getPlatformId());


                // As in QueryCidVipInfo, an unreachable host or a non-200 reply yields "". The
                // JSONObject constructor then throws, and the catch below reports code 107.
                String ret = connentUrl(urlEx.toString());
                // 只打印不含 access_token 的基础地址
                TVCommonLog.i(TAG, "[QueryPlayableInfo] requestUrl: " + requestUrl);
                TVCommonLog.i(TAG, "[QueryPlayableInfo] ret: " + ret);
                try {
                    JSONObject info = new JSONObject(ret);
                    // Uses getJSONObject, as in QueryCidVipInfo, so a missing "result" throws a
                    // JSONException that is reported as a failure.
                    JSONObject result = info.getJSONObject("result");

                    // A missing "ret" counts as 0. Success then requires a top-level "data"
                    // object, because getJSONObject throws without one.
                    int code = result.optInt("ret", 0);


                    if (code == 0) {
                        JSONObject data = info.getJSONObject("data");
                        TVCommonLog.i(TAG, "[QueryPlayableInfo] data: " + data);

                        if (data != null && onQueryInfoListener != null) {
                            onQueryInfoListener.OnQuerySuccess(data.toString());
                        }
                        return;
                    } else {
                        // Uses the same fallback as QueryCidVipInfo: an empty or missing "msg" is
                        // replaced with the text of the whole result object.
                        String msg = result.optString("msg");
                        if (TextUtils.isEmpty(msg)) {
                            msg = result.toString();
                        }
                        if (onQueryInfoListener != null) {
                            onQueryInfoListener.OnQueryFailed(107, "get query playable info failed. msg: " + msg);
                        }
                    }

                } catch (JSONException e) {
                    TVCommonLog.e(TAG, "[QueryPlayableInfo] Exception: " + e.getMessage());
                    if (onQueryInfoListener != null) {
                        onQueryInfoListener.OnQueryFailed(107, "get query playable info failed. msg: " + e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Performs a blocking GET and returns the body with its lines joined without separators. Any
     * exception is logged and turned into the empty string, so callers never see a thrown error.
     */
    private static String connentUrl(String link) {
        StringBuffer result_buffer = new StringBuffer();
        try {
            URL url = new URL(link);

            HttpURLConnection connection = null;
            // The protocol test is case-insensitive. Both branches store the result in the same
            // variable, and all later calls use the HttpURLConnection API either way.
            if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            connection.setDoInput(true);
            // The connect timeout is 10 * 1000 = 10 000 ms.
            connection.setConnectTimeout(10 * 1000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("accept", "*/*");
            // getResponseCode itself opens the connection and sends the request, so the status is
            // known before connect() is called.
            int responseCode = connection.getResponseCode();
            connection.connect();

            // The body is read only for status 200. Any other status, such as 404 or 500, leaves
            // the buffer empty, and the method returns "".
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                // readLine drops line terminators, so a reply split over several lines is returned
                // as one joined line.
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String temp = null;
                while ((temp = br.readLine()) != null) {
                    result_buffer.append(temp);
                }
                inputStream.close();
                connection.disconnect();
            }

        } catch (Exception e) {
            TVCommonLog.e(TAG, "Exception: " + e.getMessage());
        }
        // Returns the collected text, or "" when nothing was read.
        return result_buffer.toString();
    }

}
