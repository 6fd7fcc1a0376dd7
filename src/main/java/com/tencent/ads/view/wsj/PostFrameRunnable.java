/*
 * Reads the current movie play position from the host view's ad listener and hands it to the
 * manager's handlerAdPlay. This happens only after the manager's requestFinished flag is set. A
 * missing view or listener, or an unfinished request, is logged and skipped.
 */
package com.tencent.ads.view.wsj;

import com.tencent.adcore.utility.AdLog;
import com.tencent.ads.view.AdView;

/**
 * Get current movie play position
 */
class PostFrameRunnable implements Runnable {
    /**
     * Gives access to the manager through owner.manager.
     */
    final AdSuperCornerManager.TimerRunnable owner;
    private final AdView adView;

    PostFrameRunnable(AdSuperCornerManager.TimerRunnable owner, AdView adView) {
        this.owner = owner;
        this.adView = adView;
    }

    @Override
    public void run() {
        if(adView == null || adView.getAdListener() == null) {
            AdLog.warn("AdSuperCornerManager", "moviwPos: adlistener not set");
            return;
        }
        long pos = adView.getAdListener().reportPlayPosition();
        // The position is read even when the request is unfinished, but it is used only after the
        // request finished.
        if(owner.manager.requestFinished) {
            try {
                // Exceptions from handlerAdPlay are caught and logged, so run never throws to its
                // poster.
                owner.manager.handlerAdPlay(adView, pos);
            } catch (Throwable e) {
                AdLog.error("AdSuperCornerManager", "handlerAdPlay failed", e);
            }
        } else {
            AdLog.warn("AdSuperCornerManager", "super corner request not ok");
        }
    }
}
