/*
 * Bridges one corner view's playback callbacks to the manager and to its anchor. Each instance is
 * bound to a single anchor, host AdView and view. It uses the stored view rather than the callback
 * argument. Completion and error post their UI work to the manager's main handler and then update
 * the anchor state. Surface loss removes the view directly.
 */
package com.tencent.ads.view.wsj;

import com.tencent.adcore.utility.AdLog;
import com.tencent.ads.view.AdView;
import com.tencent.ads.view.ErrorCode;
import com.tencent.tads.main.AppAdConfig;

/**
 * Player state callback
 */
class SuperCornerLayoutCallback implements PlayStateListener {

    private final PlayInfo2 anchor;
    private final AdView adView;
    private final AdSuperCornerView superCornerView;

    final AdSuperCornerManager manager;

    SuperCornerLayoutCallback(AdSuperCornerManager manager, PlayInfo2 anchor,
            AdView adView, AdSuperCornerView superCornerView) {
        this.manager = manager;
        this.anchor = anchor;
        this.adView = adView;
        this.superCornerView = superCornerView;
    }

    /**
     * player play completed:
     * posts the completion handling and notifies the ad service handler.
     */
    @Override
    public void onCompletion(AdSuperCornerView view) {
        // The view argument is not used; the stored superCornerView is the one acted on.
        AdLog.debug("AdSuperCornerManager", "superCornerView(anchor: " + anchor.getAnchorItem().getId() + ") play - onCompletion");
        manager.mainHandler.post(new CompletionRunnable(this, adView, superCornerView));
        if(AppAdConfig.getInstance().getAdServiceHandler() != null) {
            // The external ad service handler is notified with the ad item id only when one is
            // configured.
            AppAdConfig.getInstance().getAdServiceHandler().onSuperCornerPlayComplete(anchor.getAdItem().getId());
        }
        // Status 3 marks the anchor as played through, unlike the surface and error paths, which
        // reset it to 0.
        anchor.setStatus(3);
        anchor.setPlaying(false);
    }

    /**
     * player surface released:
     * removes the corner view
     */
    @Override
    public void onSurfaceDestroyed(AdSuperCornerView view) {
        AdLog.warn("AdSuperCornerManager", "superCornerView(anchor: " + anchor.getAnchorItem().getId() + ") play - onSurfaceTextureDestroyed");
        // The view is removed synchronously, so this method must run on the UI thread.
        adView.removeView(superCornerView.getView());
        anchor.setStatus(0);
        anchor.setPlaying(false);
    }

    /**
     * error:
     * posts the error handling and reports the play error
     */
    @Override
    public void onError(AdSuperCornerView view) {
        AdLog.warn("AdSuperCornerManager", "superCornerView(anchor: " + anchor.getAnchorItem().getId() + ") play - onError");
        manager.mainHandler.post(new ErrorRunnable(this, adView, superCornerView));
        anchor.setStatus(0);
        anchor.setPlaying(false);

        // Decrements the manager's countDown before reporting error code 204 for this anchor.
        manager.countDown--;
        manager.reportPlayError(anchor, new ErrorCode(204, "player played ad failed."));
    }
}
