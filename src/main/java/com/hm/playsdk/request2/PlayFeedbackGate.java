/*
 * Joins two results that may arrive in either order: setPlayResult and setAdResult each record
 * their part and then call dispatchIfReady. That method sends processFeedback once and sets
 * dispatched so that later calls do nothing.
 */
package com.hm.playsdk.request2;

import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.impl.webcast.WebCastPlayInfo;
import com.lib.ad.live.WebcastAdItemStruct;
import com.lib.trans.event.EventParams;

/**
 * Reports a play result to the callback exactly once. A failed result is
 * reported at once; a successful one waits for the ad result and, if the ad
 * succeeded, gets the ad's play URL on every play source.
 */
public class PlayFeedbackGate {
    private EventParams.Feedback callback;
    private boolean dispatched;

    private int resultCode;
    private String resultMessage;
    private boolean resultSuccess;
    private WebCastPlayInfo playInfo;
    private WebcastAdItemStruct adItem;

    private boolean resultSet;
    private boolean adResponded;
    private boolean adSuccess;

    PlayFeedbackGate(EventParams.Feedback feedback) {
        callback = feedback;
    }

    void setPlayResult(int code, String msg, boolean success, Object data) {
        resultSet = true;
        resultCode = code;
        resultMessage = msg;
        resultSuccess = success;

        if (success) {
            if (data instanceof WebCastPlayInfo) {
                playInfo = (WebCastPlayInfo) data;
            } else {
                // A success whose data is not a WebCastPlayInfo is downgraded to failure, so it is
                // reported at once with a null playInfo.
                resultSuccess = false;
            }
        }

        dispatchIfReady();
    }

    void setAdResult(boolean success, WebcastAdItemStruct ad) {
        adResponded = true;
        adSuccess = success;
        adItem = ad;
        dispatchIfReady();
    }

    private void dispatchIfReady() {
        // Blocks repeats, for example an ad result that arrives after a failure was already
        // reported.
        if (dispatched)
            return;
        if (!resultSet)
            return;
        if (!resultSuccess) {
            callback.processFeedback(resultCode, resultMessage, resultSuccess, playInfo);
            dispatched = true;
            return;
        }

        // A successful play result waits here until setAdResult arrives.
        if (!adResponded)
            return;

        // When the ad failed, the play URLs are left as they were.
        if (adSuccess) {
            for (PlaySource ps : playInfo.getPlayList())
                ps.url = adItem.playUrl;
        }
        callback.processFeedback(resultCode, resultMessage, resultSuccess, playInfo);
        dispatched = true;
    }
}
