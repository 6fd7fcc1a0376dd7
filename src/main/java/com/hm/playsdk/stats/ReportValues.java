/*
 * Shared value strings for analytics event fields. The three network values are what getNetType
 * reports, and VOD or LIVE is what putPlayType writes into PLAY_TYPE, with VOD as the default.
 */
package com.hm.playsdk.stats;

//一些统一释义
public class ReportValues {

    public static final String WIFI = "wifi";
    public static final String WIRED = "wired";
    public static final String NO_NET = "noNet";

    public static final String VOD = "vod";
    public static final String LIVE = "live";
    public static final String VOD_VR = "vod-vr";

    /**
     * BIAction.report writes its own "free" and "vip" literals, which match these two values.
     */
    public static final String FREE = "free";
    public static final String VIP = "vip";

    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";

    public static final String PLAY = "play";
    public static final String SEEK = "seek";
    public static final String USER_EXIT = "userexit";
    public static final String PLAY_END = "playend";
    public static final String PLAY_ERROR = "playerror";


    public static final String INNER_AUTH = "innerAuth";
    public static final String OUTER_AUTH = "outerAuth";
    public static final String PARSE = "parse";
    public static final String START_PLAY = "startPlay";

}
