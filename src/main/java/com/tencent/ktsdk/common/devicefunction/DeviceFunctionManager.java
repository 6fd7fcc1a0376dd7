/*
 * Fetches this device's feature settings from the license server and caches them.
 * loadDeviceFunctions only queues a task on the SDK's shared executor and returns at once. The
 * task builds a GET URL from the SDK's identity values, sends it with the stored cookie, and
 * expects a reply shaped like {result:{ret,msg}, data:{...}}. When ret is 0, selected data entries
 * are saved through CommonShellAPI.setStringForKey under the DeviceFunctionItem key names, and the
 * P2P memory limit is saved through MtaSdkUtils.setIntForKey. Callers get no result or callback.
 */
package com.tencent.ktsdk.common.devicefunction;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.common.CommonURLConnReq;
import com.tencent.ktsdk.common.common.CommonCookie;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;

import org.json.JSONObject;

public class DeviceFunctionManager {

    public static void loadDeviceFunctions(final Context context) {
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // The host comes from getLicenseDomain. Query values are appended as they are,
                    // without encoding.
                    StringBuilder urlBuilder = new StringBuilder("http://"
                            + TvTencentSdk.getmInstance().getLicenseDomain()
                            + "/i-tvbin/user_info/get_apk_functions?");
                    urlBuilder.append("Q-UA=").append(TvTencentSdk.getmInstance().getPluginUpgradeQua());
                    urlBuilder.append("&guid=").append(TvTencentSdk.getmInstance().getGuid());
                    urlBuilder.append("&licence=").append(TvTencentSdk.getmInstance().getLicense());
                    urlBuilder.append("&logintype=1");
                    urlBuilder.append("&appid=").append(TvTencentSdk.getmInstance().getAppid());
                    urlBuilder.append("&openid=").append(TvTencentSdk.getmInstance().getOpenId());
                    urlBuilder.append("&access_token=").append(TvTencentSdk.getmInstance().getAccessToken());
                    String url = urlBuilder.toString();
                    // access token and cookie are not written to the log
                    TVCommonLog.i("DeviceFunctionManager", "### makeRequestUrl: "
                            + url.substring(0, url.lastIndexOf("&access_token=")) + "&access_token=***");
                    String cookie = CommonCookie.getCookie();
                    TVCommonLog.i("DeviceFunctionManager", "### cookie length: " + (cookie == null ? 0 : cookie.length()));
                    String jsonResult = CommonURLConnReq.connentUrl(url, cookie);
                    TVCommonLog.i("DeviceFunctionManager", "### jsonResult:" + jsonResult);
                    // Any exception from here on, such as a bad reply, a missing result or data
                    // object, or a missing msg, ends the task in the catch below. Entries saved
                    // before the failure stay saved.
                    JSONObject jsonObjectData = new JSONObject(jsonResult);
                    JSONObject resultObj = jsonObjectData.getJSONObject("result");
                    int ret = resultObj.getInt("ret");
                    if (ret == 0) {
                        JSONObject jsonObject = jsonObjectData.getJSONObject("data");

                        //读取配置的hook路径
                        {
                            String hookAllSopath = jsonObject.optString(DeviceFunctionItem.HOOK_ALL_SOPATH);
                            if (!TextUtils.isEmpty(hookAllSopath)) {
                                CommonShellAPI.setStringForKey(DeviceFunctionItem.HOOK_ALL_SOPATH, hookAllSopath);
                            }
                        }

                        //h5 layer 类型
                        {
                            String h5LayerType = jsonObject.optString(DeviceFunctionItem.H5_LAYER_TYPE);
                            if (!TextUtils.isEmpty(h5LayerType)) {
                                CommonShellAPI.setStringForKey(DeviceFunctionItem.H5_LAYER_TYPE, h5LayerType);
                            }
                        }

                        //4k设备
                        {
                            int support4KType = jsonObject.optInt(DeviceFunctionItem.IS_SUPPORT_4K);
                            // optInt yields 0 for a missing key. For example, is_support_4k 0 with
                            // is_support_4k_corp 1 stores "1", and both missing stores "0".
                            if (support4KType != DeviceFunctionItem.SUPPORT_FUNCTION_SUPPORTED) {
                                support4KType = jsonObject.optInt(DeviceFunctionItem.IS_SUPPORT_4K_CORP);
                            }
                            CommonShellAPI.setStringForKey(DeviceFunctionItem.IS_SUPPORT_4K, support4KType + "");
                            TVCommonLog.i("DeviceFunctionManager", "### support4KType:" + support4KType);
                        }

                        //webkey
                        {
                            int webkeyFlag = jsonObject.optInt(DeviceFunctionItem.WEBKEY_FLAG);
                            // Unlike the string entries, this is always written, as "0" when the
                            // field is absent.
                            CommonShellAPI.setStringForKey(DeviceFunctionItem.WEBKEY_FLAG, webkeyFlag + "");
                            TVCommonLog.i("DeviceFunctionManager", "### webkeyFlag:" + webkeyFlag);
                        }

                        //playExtendParam
                        {
                            String playExtendParam = jsonObject.optString(DeviceFunctionItem.PLAY_EXTEND_PARAM);
                            if (!TextUtils.isEmpty(playExtendParam)) {
                                CommonShellAPI.setStringForKey(DeviceFunctionItem.PLAY_EXTEND_PARAM, playExtendParam);
                                TVCommonLog.i("DeviceFunctionManager", "### playExtendParam:" + playExtendParam);
                            }
                        }

                        //playControlParam
                        {
                            String playControlParam = jsonObject.optString(DeviceFunctionItem.PLAY_CONTROL_PARAM);
                            if (!TextUtils.isEmpty(playControlParam)) {
                                CommonShellAPI.setStringForKey(DeviceFunctionItem.PLAY_CONTROL_PARAM, playControlParam);
                                TVCommonLog.i("DeviceFunctionManager", "### playControlParam:" + playControlParam);
                            }
                        }

                        //按设备总内存选取P2P内存上限
                        {
                            int maxP2pMemory = -1;
                            // optString also returns a nested object as JSON text, so either form
                            // is parsed by the next step. A malformed string throws after all
                            // earlier entries were already saved.
                            String p2pMemJson = jsonObject.optString(DeviceFunctionItem.P2P_SDK_MEMORY);
                            if (!TextUtils.isEmpty(p2pMemJson)) {
                                JSONObject p2pMemObj = new JSONObject(p2pMemJson);
                                int memory = MtaSdkUtils.getTotalMemory();
                                // The thresholds are 512000, 716800 and 1048576 in the units of
                                // getTotalMemory. For example, 600000 falls in the second band and
                                // uses device_768M. A missing band key gives 0.
                                if (memory < 512 * 1000) {
                                    maxP2pMemory = p2pMemObj.optInt("device_512M");
                                } else if (memory < 700 * 1024) {
                                    maxP2pMemory = p2pMemObj.optInt("device_768M");
                                } else if (memory < 1024 * 1024) {
                                    maxP2pMemory = p2pMemObj.optInt("device_1G");
                                } else {
                                    maxP2pMemory = p2pMemObj.optInt("device_above_1G");
                                }
                            }
                            // Always written, even when the entry is absent, in which case the
                            // value is -1. It uses the SDK's own context, not the context
                            // parameter.
                            MtaSdkUtils.setIntForKey(TvTencentSdk.getmInstance().getContext(), DeviceFunctionItem.P2P_SDK_MEMORY, maxP2pMemory);
                            TVCommonLog.i("DeviceFunctionManager", "### maxP2pMemory:" + maxP2pMemory);
                        }
                    } else {
                        // A reply with no msg field throws here and is logged by the catch
                        // instead.
                        TVCommonLog.e("DeviceFunctionManager",
                                "## loadingCommonCfg err ret:" + ret + " msg:" + resultObj.getString("msg"));
                    }
                } catch (Exception e) {
                    TVCommonLog.e("DeviceFunctionManager", "## loadingCommonCfg err Exception:" + e.getMessage());
                }
            }
        });
    }

}
