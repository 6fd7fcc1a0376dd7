// Stand-in for the closed native subtitle parser of the TVK player engine (libTVSubtitle): no native library ships, so every load fails.
package com.tencent.qqlive.mediaplayer.tvsubtitlenative;

public class TVSubtitleNative {
    private static final TVSubtitleNative instance = new TVSubtitleNative();

    public static TVSubtitleNative getTVSubtitleInstance() {
        return instance;
    }

    /** Reports the failed load and gives no handle. */
    public long initSubtitle(ITVSubtitleNativeCallBack callback, String path) {
        if (callback != null) {
            callback.onFailedLoaded(path);
        }
        return 0;
    }

    /** No text: a negative length. */
    public int subtitleText(long handle, long positionUs, int track, byte[] buffer) {
        return -1;
    }

    public int subtitleSeekTo(long handle, long positionUs, int track) {
        return -1;
    }
}
