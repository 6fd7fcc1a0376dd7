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
    private static String confId = "";
    private static String extraInfo = "";
    private static String qq = "";
    private static String wxOpenId = "";
    private static final Map<String, String> REPORT_INFO = new HashMap<String, String>();
    private static TVK_SDKMgr.NetworkUtilsListener networkUtilsListener;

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

    public static void setPlayerConfId(String id) {
        confId = id == null ? "" : id;
    }

    public static String getConfid() {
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
