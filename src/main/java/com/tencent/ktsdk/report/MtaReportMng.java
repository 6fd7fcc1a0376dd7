/*
 * Takes reporting calls through ReportInterface and turns JSON event strings into StatService
 * custom KV events. init hands its report parameters to KtcpMtaSdk.setReportParam. mtaReport and
 * reportMtaData parse the JSON and pick a begin, end or plain KV event by event_type. Each path
 * builds its Properties with parseKV, which merges login identity, the event's own data fields and
 * device fields.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.sdk_interface.ReportInterface;
import com.tencent.odk.StatService;

import java.util.Iterator;
import java.util.Properties;

import org.json.JSONObject;

public class MtaReportMng implements ReportInterface {

    private static final String TAG = "MtaReportMng";

    public static final String SECOND_MARKET = "SMARKET";

    /**
     * Returned by getVersion; nothing else shown reads it.
     */
    private static String report_sdk_ver = "V2.0.4";

    /**
     * Taken when the instance is created and may be null then, which is why init looks up the SDK
     * context again.
     */
    private Context context = TvTencentSdk.getmInstance().getContext();

    /**
     * 上报初始化
     *
     * @param appVersion 应用版本号
     * @param channelId  渠道号
     * @param userId     用户Key
     */
    @Override
    public void init(String appVersion, String channelId, String userId) {
        if (context != null) {
            KtcpMtaSdk.setReportParam(context, appVersion, channelId, userId);
        } else {
            Context context = TvTencentSdk.getmInstance().getContext();
            if (context != null) {
                KtcpMtaSdk.setReportParam(context, appVersion, channelId, userId);
            }
        }
    }

    /**
     * 上报
     *
     * @param data 数据字符串
     */
    @Override
    public void mtaReport(String data) {
        reportMtaData(data);
    }

    public static String getVersion() {
        return report_sdk_ver;
    }

    /**
     * Only this one-argument form drops the event when the SDK context is null; the two-argument
     * form does not check it.
     */
    public static void reportMtaData(String data) {
        if (!TextUtils.isEmpty(data)) {
            if (TvTencentSdk.getmInstance().getContext() == null) {
                TVCommonLog.i(TAG, "TvTencentSdk.getmInstance().getContext() is null");
                return;
            }
            reportMtaData(data, false);
        }
    }

    public static void reportMtaData(String data, boolean isP2p) {
        if (!TextUtils.isEmpty(data)) {
            // P2P events are reported but not logged.
            if (!isP2p) {
                TVCommonLog.i(TAG, "reportMtaData, reportData: " + data);
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Both keys are required; otherwise the event is dropped with no log. Example:
                // {"event_id":"play"} without event_type reports nothing.
                if (!jsonObject.has("event_type") || !jsonObject.has("event_id")) {
                    return;
                }
                String eventId = jsonObject.optString("event_id", "");
                // 1 selects a begin event and 2 an end event; any other value, such as 5, becomes
                // a plain KV event.
                int eventType = jsonObject.optInt("event_type", 3); // 默认KV类型
                String eventPr = jsonObject.optString("pr", "VIDEO");
                // When data is a JSON object, optString yields its JSON text, which parseKV parses
                // again; a missing data gives "".
                String eventDataObject = jsonObject.optString("data");
                String eventData = "";
                if (eventDataObject != null) {
                    eventData = eventDataObject.toString();
                }
                switch (eventType) {
                    case 1:
                        reportBeginEvent(eventId, eventPr, eventData);
                        break;
                    case 2:
                        reportEndEvent(eventId, eventPr, eventData);
                        break;
                    default:
                        reportKvEvent(eventId, eventPr, eventData);
                        break;
                }
            } catch (Exception e) {
                TVCommonLog.e(TAG, "reportMtaData, ex: " + e.toString());
            }
        }
    }

    private static Properties parseKV(String pr, String extraData) {
        Context context = TvTencentSdk.getmInstance().getContext();
        Properties properties = new Properties();

        try {
            // A NoClassDefFoundError keeps whatever properties were set before it and goes on to
            // add the data and device fields.
            properties.setProperty("pull_from", CommonShellAPI.getmInstance().getPlatformId());

            // 如果存在KT登录状态，就返回KT状态值
            String kt_login = com.tencent.ktsdk.common.common.AccountDBHelper.getInstance().getKtLogin();
            if (!TextUtils.isEmpty(kt_login)) {
                properties.setProperty("appid", TvTencentSdk.getmInstance().getAppid());
                properties.setProperty("kt_login", kt_login);
                properties.setProperty("main_login", com.tencent.ktsdk.common.common.AccountDBHelper.getInstance().getMainLogin());
                properties.setProperty("kt_license_account", com.tencent.ktsdk.common.common.AccountDBHelper.getInstance().getThirdAccountId());
                properties.setProperty("kt_userid", com.tencent.ktsdk.common.common.AccountDBHelper.getInstance().getKtUserId());
                properties.setProperty("openid", com.tencent.ktsdk.common.common.AccountDBHelper.getInstance().getOpenId());
                properties.setProperty("access_token", com.tencent.ktsdk.common.common.AccountDBHelper.getInstance().getAccessToken());
                properties.setProperty("vuserid", com.tencent.ktsdk.common.common.AccountDBHelper.getInstance().getVuserId());
                properties.setProperty("vusession", com.tencent.ktsdk.common.common.AccountDBHelper.getInstance().getVusession());
            } else {
                properties.setProperty("appid", CommonShellAPI.getmInstance().getPlayQQAppId());
                properties.setProperty("kt_login", CommonShellAPI.getmInstance().getPlayKtLogin());
                properties.setProperty("main_login", CommonShellAPI.getmInstance().getPlayMainLogin());
                properties.setProperty("kt_license_account", "");
                properties.setProperty("kt_userid", "");

                properties.setProperty("openid", CommonShellAPI.getmInstance().getPlayOpenId());
                properties.setProperty("access_token", CommonShellAPI.getmInstance().getPlayAccessToken());
                properties.setProperty("vuserid", CommonShellAPI.getmInstance().getPlayVuserid());
                properties.setProperty("vusession", CommonShellAPI.getmInstance().getPlayVusession());
            }
            properties.setProperty("license_user_id", UniSDKShell.getLicenseUserId());

        } catch (NoClassDefFoundError e) {
            TVCommonLog.e(TAG, "parseKV, ex: " + e.toString());
        }

        // Data fields are added after the identity fields and so can replace them (a data key
        // "openid" wins). The guid, qua, apk_name, eth_mac and all_sdk_vers set afterwards always
        // replace any data keys with the same names.
        if (!TextUtils.isEmpty(extraData)) {
            try {
                JSONObject dataJsonObject = new JSONObject(extraData);
                Iterator keys = dataJsonObject.keys();
                while (keys.hasNext()) {
                    Object objectKey = keys.next();
                    String key = objectKey.toString();
                    if (key != null && !"".equals(key)) {
                        // getString turns a non-string value into its text, so {"dur":12} stores
                        // "12". An exception stops the loop, keeping the keys added before it.
                        String value = dataJsonObject.getString(key);
                        properties.setProperty(key, value);
                    }
                }
            } catch (Exception e) {
                TVCommonLog.e(TAG, "parseKV, ex: " + e.toString());
            }
        }

        properties.setProperty("guid", GuidDataMng.getGuid()); // 必需字段
        properties.setProperty("qua", MtaSdkUtils.genMTAQUA(context, false, pr, true));
        properties.setProperty("apk_name", MtaSdkUtils.getPackageName());
        properties.setProperty("eth_mac", MtaSdkUtils.getEthMac(context));
        properties.setProperty("all_sdk_vers", KtcpMtaSdk.getVersInfo());
        return properties;
    }

    /**
     * All three event paths use the current SDK context, not an instance field, because they are
     * static.
     */
    private static void reportKvEvent(String eventId, String pr, String eventData) {
        // 适配KT流程,KV日志上报
        StatService.trackCustomKVEvent(TvTencentSdk.getmInstance().getContext(), eventId, parseKV(pr, eventData));
    }

    private static void reportBeginEvent(String eventId, String pr, String eventData) {
        // 适配KT流程，begin日志上报
        StatService.trackCustomBeginKVEvent(TvTencentSdk.getmInstance().getContext(), eventId, parseKV(pr, eventData));
    }

    private static void reportEndEvent(String eventId, String pr, String eventData) {
        // 适配KT流程，end日志上报
        StatService.trackCustomEndKVEvent(TvTencentSdk.getmInstance().getContext(), eventId, parseKV(pr, eventData));
    }
}
