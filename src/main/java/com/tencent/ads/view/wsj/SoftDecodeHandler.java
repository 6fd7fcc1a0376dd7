/*
 * Handles TvSuperCornerView's timed events on the looper it is given, which that view sets to the
 * main looper. Each message id acts directly on the view's package-visible fields and methods:
 * starting the player, seeking, repeating, hiding the finished video, showing the ad label and
 * reporting a prepare timeout. The view cancels all of them at once with
 * removeCallbacksAndMessages(null).
 */
package com.tencent.ads.view.wsj;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.adcore.utility.AdLog;

class SoftDecodeHandler extends Handler {
    final TvSuperCornerView view;

    SoftDecodeHandler(TvSuperCornerView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PLAYMOVIE:
                if (null != view.player) {
                    // Looping is enabled just before start when the view's shouldLoop is set,
                    // which happens for whole playback with an interval below 50 ms.
                    if (view.shouldLoop) {
                        view.player.setLoopback(true, 0, 0);
                    }
                    view.player.start();
                }
                break;
            case MSG_SEEK:
                view.seekPlayer();
                break;
            case MSG_REPEATPLAY:
                view.repeatPlayback();
                break;
            // Hides the view, marks the anchor not playing and detaches the player's view; a later
            // repeat re-adds it through startPlayback.
            case MSG_REMOVE_COMPLETE_VIEW:
                AdLog.info("AdSuperCornerManager", "onCompletion:remove");
                try {
                    view.setVisibility(View.INVISIBLE);
                } catch (Throwable t) {
                    AdLog.error("hide super corner: " + t);
                }
                view.anchor.setPlaying(false);
                // Assumes the player is non-null here, unlike MSG_PLAYMOVIE, which checks first.
                view.removeView(view.player.getView());
                break;
            case MSG_SHOW_AD_LABLE:
                if (null != view.adLabel) {
                    view.adLabel.setVisibility(View.VISIBLE);
                }
                break;
            // Sent delayed by startPlayback and removed by onPrepared, so it only fires when
            // prepare takes longer than the configured timeout.
            case MSG_PREPARED_TIMEOUT:
                if (view.listener != null) {
                    view.listener.onError(view);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The message ids are distinct values, so a switch dispatches exactly one case.
     */
    static final int MSG_REPEATPLAY = 0x10001;
    static final int MSG_REMOVE_COMPLETE_VIEW = 0x10002;
    static final int MSG_SEEK = 0x10003;
    static final int MSG_PREPARED_TIMEOUT = 0x10004;
    static final int MSG_SHOW_AD_LABLE = 0x10005;
    static final int MSG_PLAYMOVIE = 0x10006;
}
