/*
 * Walks the manager's playInfoList and, for each entry marked playing that has a corner view,
 * stops it, resets its status to 0 and removes the view from the manager's adView when one is set.
 */
package com.tencent.ads.view.wsj;

/**
 * Stops and removes all playing corner views.
 */
class StopLayoutRunnable implements Runnable {

    final AdSuperCornerManager manager;

    StopLayoutRunnable(AdSuperCornerManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Iterates the live list, so it must run where nothing else changes playInfoList at the
        // same time.
        for (PlayInfo2 playInfo : manager.playInfoList) {
            if (playInfo.isPlaying() && playInfo.getCornerView() != null) {
                playInfo.getCornerView().stop();
                playInfo.setStatus(0);
                if (manager.adView != null) {
                    manager.adView.removeView(playInfo.getCornerView().getView());
                }
            }
        }
    }
}
