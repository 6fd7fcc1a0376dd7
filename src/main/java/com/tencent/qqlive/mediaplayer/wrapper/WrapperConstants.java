package com.tencent.qqlive.mediaplayer.wrapper;

/** Constants of the wrapper build of the player. */
public class WrapperConstants {
    /** Given to ReportConfig.init as its debug flag: the wrapper build reports under the release key. */
    public static final boolean REPORT_APP_KEY = false;
}
