package com.tencent.qqlive.mediaplayer.vodcgi;

/** The answer to a play-info request: the video's info, or an error code with what is known. */
public interface VideoInfoCallback {
    void onSuccess(int requestId, VideoInfo videoInfo);

    void onFailure(int requestId, int errorCode, VideoInfo videoInfo);
}
