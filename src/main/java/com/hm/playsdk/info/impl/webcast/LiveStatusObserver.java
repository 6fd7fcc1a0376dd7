/*
 * Repeatedly sends a status request for one live session through a BaseTimer and turns each change
 * of the returned status into at most one listener event. startPolling stores the ids, resets
 * lastStatus and schedules pollTask. Each tick passes sid and pollCallback to requestDelete. The
 * callback compares the new status with lastStatus and posts a message to handler, which calls the
 * listener. A live-end message also stops polling, and stopPolling always drops the listener, so
 * setListener must be called again before a new session can be reported.
 */
package com.hm.playsdk.info.impl.webcast;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hm.playsdk.PlaySDK;
import com.hm.playsdk.helper.BaseTimer;
import com.hm.playsdk.util.PlayUtil;
import com.lib.trans.event.EventParams;

/**
 * Polls the live status and notifies the listener when it changes.
 */

public class LiveStatusObserver {
    private static final int MSG_LIVE_BEFORE = 0;
    private static final int MSG_LIVE_BEGIN = 1;
    private static final int MSG_LIVE_END = 2;
    /**
     * These are the status codes read from LiveStatusResponse.status, and END and REPLAY are
     * handled the same way.
     */
    private static final int STATUS_BEFORE = 1;
    private static final int STATUS_LIVING = 2;
    private static final int STATUS_END = 3;
    private static final int STATUS_REPLAY = 4;
    private static final int POLL_INTERVAL_MS = 5000;
    private String source = "";
    private String pid = "";
    private String sid = "";
    private BaseTimer poller;
    private EventParams.Feedback pollCallback;
    /**
     * -1 means no status has been seen since the last startPolling, which lets the first response
     * of any kind fire its event.
     */
    private int lastStatus = -1;
    private LiveStatusListener listener;
    /**
     * Made with the no-arg constructor, so it is bound to the Looper of the thread that constructs
     * the observer, and listener calls run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LIVE_BEFORE:
                    if (listener != null) {
                        listener.liveBefore();
                    }
                    break;
                case MSG_LIVE_BEGIN:
                    if (listener != null) {
                        listener.liveBegin();
                    }
                    break;
                case MSG_LIVE_END:
                    if (listener != null) {
                        listener.liveEnd();
                    }
                    // Polling stops only after the listener has been told, because stopPolling
                    // also sets listener to null.
                    stopPolling();
                    break;
                default:
                    break;
            }
        }
    };

    public LiveStatusObserver() {
        initPollingCallback();
    }

    public void destroy() {
        stopPolling();
    }

    public void setListener(LiveStatusListener listener) {
        this.listener = listener;
    }

    public void startPolling(Context context, String source, String sid, String pid) {
        PlayUtil.criticalLog("HMLiveStatusObserver startPolling source:" + source + "  sid:" + sid + "  pid:" + pid);
        // An empty source leaves the previous ids, status and timer untouched.
        if (TextUtils.isEmpty(source)) {
            PlayUtil.errorLog("source is empty! return.");
            return;
        }
        this.source = source;
        this.sid = sid;
        this.pid = pid;
        // Reset so that a restart announces the current status again, even if it equals the last
        // status of the previous session.
        lastStatus = -1;
        if (poller == null) {
            poller = new BaseTimer();
        }
        poller.schedulePostImmediately(POLL_INTERVAL_MS, pollTask);
    }

    public void stopPolling() {
        PlayUtil.criticalLog("HMLiveStatusObserver stopPolling pid:" + pid);
        // Once listener is cleared, the null checks in handler silently drop any message that is
        // still queued.
        if (listener != null) {
            listener = null;
        }
        if (poller != null) {
            poller.cancel();
        }
    }

    public int getLastStatus() {
        return lastStatus;
    }

    private BaseTimer.TimerCallback pollTask = new BaseTimer.TimerCallback() {
        @Override
        public void onTick() {
            // Each tick uses the sid stored by startPolling.
            PlaySDK.getHttpRequest().requestDelete(sid, pollCallback);
        }
    };

    protected void initPollingCallback() {
        pollCallback = new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int taskType, String resultInfo, boolean success, T data) {
                // A failed or empty response is only logged and leaves lastStatus unchanged, so
                // the next tick compares against the same state.
                if (success && data != null) {
                    LiveStatusResponse response = (LiveStatusResponse) data;
                    PlayUtil.debugLog("HMLiveStatusObserver  HttpPollingCallback success! status:" + response.status);
                    // Example sequence 1,1,2,3: the first 1 sends LIVE_BEFORE because lastStatus
                    // was -1, the second 1 sends nothing, 2 sends LIVE_BEGIN and 3 sends LIVE_END.
                    // A status outside 1 to 4 is ignored.
                    if (response.status == STATUS_BEFORE) {
                        if (lastStatus == -1) {
                            handler.sendEmptyMessage(MSG_LIVE_BEFORE);
                        }
                        lastStatus = STATUS_BEFORE;
                    } else if (response.status == STATUS_LIVING) {
                        if (lastStatus == STATUS_BEFORE || lastStatus == -1) {
                            handler.sendEmptyMessage(MSG_LIVE_BEGIN);
                        }
                        lastStatus = STATUS_LIVING;
                    } else if (response.status == STATUS_END || response.status == STATUS_REPLAY) {
                        if (lastStatus == STATUS_BEFORE || lastStatus == STATUS_LIVING || lastStatus == -1) {
                            handler.sendEmptyMessage(MSG_LIVE_END);
                        }
                        // REPLAY is stored as STATUS_END, so getLastStatus never returns 4.
                        lastStatus = STATUS_END;
                    }
                } else {
                    PlayUtil.errorLog("HMLiveStatusObserver  HttpPollingCallback Failed!");
                }
            }
        };
    }


    public interface LiveStatusListener {
        void liveBefore();

        void liveBegin();

        void liveEnd();
    }
}
