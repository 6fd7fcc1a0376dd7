// Stand-in for the closed native subtitle parser of the TVK player engine: its load callback.
package com.tencent.qqlive.mediaplayer.tvsubtitlenative;

public interface ITVSubtitleNativeCallBack {
    void onSuccLoaded(String result);

    void onFailedLoaded(String result);
}
