package com.tencent.ads.view.wsj;

/**
 * Playback state callbacks of a super corner view.
 */
public interface PlayStateListener {

    /**
     * Both view implementations call these and pass themselves as the view.
     */
    void onCompletion(AdSuperCornerView view);

    /**
     * Only reached through a posted runnable, so it runs on the main looper.
     */
    void onSurfaceDestroyed(AdSuperCornerView view);

    void onError(AdSuperCornerView view);
}
