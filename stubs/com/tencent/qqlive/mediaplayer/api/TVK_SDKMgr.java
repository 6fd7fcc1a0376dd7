// Stand-in for the closed TVK player engine: its static entry (init, version, factory, log hooks).
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;

import java.util.Map;

public class TVK_SDKMgr {
    private static boolean debug;
    private static boolean inited;
    private static String hostConfig;
    private static String sdkConfig;
    private static String guid;
    private static OnLogListener logListener;
    private static OnLogReportListener logReportListener;
    private static TVK_IProxyFactory factory;

    public interface OnLogListener {
        int v(String tag, String msg);

        int d(String tag, String msg);

        int i(String tag, String msg);

        int w(String tag, String msg);

        int e(String tag, String msg);
    }

    public interface OnLogReportListener {
        void onLogReport(Map<String, String> attributes);
    }

    public interface NetworkUtilsListener {
    }

    public static void setDebugEnable(boolean enable) {
        debug = enable;
    }

    public static void setHostConfigBeforeInitSDK(String config) {
        hostConfig = config;
    }

    public static void setOnLogListener(OnLogListener listener) {
        logListener = listener;
    }

    public static void setOnLogReportListener(OnLogReportListener listener) {
        logReportListener = listener;
    }

    public static void initSdk(Context context, String appKey, String extra) {
        initSdkWithGuid(context, appKey, extra, "");
    }

    public static synchronized void initSdkWithGuid(Context context, String appKey, String extra, String sdkGuid) {
        guid = sdkGuid;
        TencentVideo.setApplicationContext(context);
        TencentVideo.setStaGuid(sdkGuid, false);
        if (factory == null) {
            factory = new LocalProxyFactory();
        }
        inited = true;
        log("TVK_SDKMgr", "initSdk appKey:" + appKey + " guid:" + sdkGuid + " host:" + hostConfig);
    }

    public static void initSdkConfig(String config) {
        sdkConfig = config;
    }

    public static String getPlatform() {
        return "670603";
    }

    public static String getSdkVersion() {
        return "V4.0.0.stub";
    }

    /** Null until initSdk has run, as the engine hands out no factory before. */
    public static TVK_IProxyFactory getProxyFactory() {
        return inited ? factory : null;
    }

    static void log(String tag, String msg) {
        if (logListener != null) {
            logListener.i(tag, msg);
        }
    }

    static void report(Map<String, String> attributes) {
        if (logReportListener != null) {
            logReportListener.onLogReport(attributes);
        }
    }
}
