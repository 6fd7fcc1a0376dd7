// Stand-in for the closed TVK player engine: its global settings, filled by TVK_SDKMgr.initSdk.
package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import java.util.HashMap;
import java.util.Map;

public class TencentVideo {
    private static int ottFlag;
    private static Context appContext;
    private static String staGuid = "";
    private static int confId;
    private static String extraInfo = "";
    private static String qq = "";
    private static String wxOpenId = "";
    private static final Map<String, String> REPORT_INFO = new HashMap<String, String>();
    private static TVK_SDKMgr.NetworkUtilsListener networkUtilsListener;
    /** Free-traffic request fields of mobile carriers ("unicomtype", "telcom"); null when none. */
    public static Map<String, String> mFreeNetFlowRequestMap;
    public static String mOriginalUpc = "";
    /** Where the player and ad configs are fetched; paths on the config host of the license. */
    public static ConfigUrlProvider configUrlProvider = new ConfigUrlProvider() {
        @Override
        public String getAdConfigUrl() {
            return "https://" + configHost + "/getadconfig";
        }

        @Override
        public String getPlayerConfigUrl() {
            return "https://" + configHost + "/getmfomat";
        }
    };
    private static final String configHost = "config.video.local";

    public interface ConfigUrlProvider {
        String getAdConfigUrl();

        String getPlayerConfigUrl();
    }

    public static void setOttFlag(int flag) {
        ottFlag = flag;
    }

    public static int getOttFlag() {
        return ottFlag;
    }

    public static void setApplicationContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getApplicationContext() {
        return appContext;
    }

    public static String getPackageName() {
        return appContext == null ? "" : appContext.getPackageName();
    }

    public static void setStaGuid(String guid, boolean save) {
        staGuid = guid == null ? "" : guid;
    }

    public static String getStaGuid() {
        return staGuid;
    }

    public static void setPlayerConfId(int id) {
        confId = id;
    }

    public static int getConfid() {
        return confId;
    }

    public static String getExtraInfo() {
        return extraInfo;
    }

    public static Map<String, String> getReportInfoMap() {
        return REPORT_INFO;
    }

    public static String getQQ() {
        return qq;
    }

    public static String getWxOpenID() {
        return wxOpenId;
    }

    public static void setNetworkUtilsListener(TVK_SDKMgr.NetworkUtilsListener listener) {
        networkUtilsListener = listener;
    }

    public static TVK_SDKMgr.NetworkUtilsListener getNetworkUtilsListener() {
        return networkUtilsListener;
    }
}
