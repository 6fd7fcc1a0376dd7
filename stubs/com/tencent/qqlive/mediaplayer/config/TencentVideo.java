// Stand-in for the closed TVK player engine: its global settings.
package com.tencent.qqlive.mediaplayer.config;

public class TencentVideo {
    private static int ottFlag;

    public static void setOttFlag(int flag) {
        ottFlag = flag;
    }

    public static int getOttFlag() {
        return ottFlag;
    }
}
