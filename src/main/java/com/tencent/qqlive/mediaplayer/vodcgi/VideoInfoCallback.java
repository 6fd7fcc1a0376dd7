/*
 * Base for the answer to a play-info request: subclasses implement success and failure, and
 * VodTask checks isCancelled before calling either.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

/**
 * The answer to a play-info request: the video's info, or an error code with what is known. A
 * cancelled callback is no longer told.
 */
public abstract class VideoInfoCallback {
    /**
     * volatile so a cancel from another thread is seen by the request thread at its next check.
     */
    private volatile boolean cancelled;

    public abstract void onSuccess(int requestId, VideoInfo videoInfo);

    public abstract void onFailure(int requestId, int errorCode, VideoInfo videoInfo);

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
