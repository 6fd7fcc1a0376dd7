// Stand-in for the closed TVK player engine: its capability and identity switches.
package com.tencent.qqlive.mediaplayer.logic;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

public class CaptureSupport {
    /** Screen capture is off: the stand-in draws no frames. */
    public static boolean enabled = false;
    public static boolean adCountViewEnabled = true;
    public static boolean enableTimeoutCheck = true;
    public static boolean isApp = false;
    public static boolean isTvMode = true;
    public static boolean isNewUi = false;
    public static boolean isOpaqueSurface = false;
    public static String systemPlayerReason = "";

    public static String getPlatform() {
        return TVK_SDKMgr.getPlatform();
    }

    public static String getPlayerVersion() {
        return TVK_SDKMgr.getSdkVersion();
    }

    public static String getVersion() {
        return TVK_SDKMgr.getSdkVersion();
    }

    public static String getSdtFrom() {
        return "v5000";
    }

    public static String getSdtfrom() {
        return getSdtFrom();
    }

    public static String getBizType() {
        return "";
    }

    public static int getConfigId() {
        return 0;
    }

    public static String getPlayerChannelId() {
        return "";
    }

    public static boolean isDeviceSupported(Context context) {
        return true;
    }

    /** XML play info is not asked for; the stand-in's CGI answers JSON. */
    public static boolean isXmlAllowed(Context context) {
        return false;
    }

    public static boolean isHwDecodeEnabled(Context context) {
        return true;
    }

    public static boolean isInHwDecodeBlackList(Context context) {
        return false;
    }

    public static boolean isLowEndDevice(Context context) {
        return Runtime.getRuntime().availableProcessors() < 2;
    }

    /** 1 for the system player's mp4, the only format the stand-in engine asks for. */
    public static int getPlayFormat(TVK_PlayerVideoInfo info) {
        return 1;
    }

    public static int getRequestFormat(Context context, TVK_PlayerVideoInfo info, String definition) {
        return getPlayFormat(info);
    }

    public static int getDefinitionId(Context context, TVK_PlayerVideoInfo info, String definition) {
        return 0;
    }

    public static String getCodec(Context context, TVK_PlayerVideoInfo info, String definition) {
        return "h264";
    }
}
