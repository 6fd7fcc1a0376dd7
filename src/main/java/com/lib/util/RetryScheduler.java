/*
 * Runs a retry loop on the main looper. start posts an immediate attempt. The listener does its
 * work and reports through resultCallback. Each failure schedules the next attempt after
 * retryDelayMs, until maxRetries failures reset the count and fire onGiveUp. A success resets the
 * count without scheduling anything, and cancel drops the listener and any pending attempt.
 */
package com.lib.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class RetryScheduler {
    private int maxRetries = 5;
    private int retryDelayMs = 3 * 1000;
    private int retryCount;
    private RetryListener listener;
    private final int WHAT_RETRY = 0x64;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (WHAT_RETRY == msg.what) {
                if (listener != null) {
                    listener.onRetry(resultCallback);
                }
            }
        }
    };
    private ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(boolean success) {
            // Dropping any queued attempt first keeps repeated result calls from stacking several
            // retries.
            handler.removeMessages(WHAT_RETRY);
            if (success) {
                retryCount = 0;
                return;
            }

            ++retryCount;
            // With the defaults, failures 1 to 4 each schedule another try 3000 ms later and the
            // fifth calls onGiveUp, giving five attempts in all.
            if (retryCount < maxRetries) {
                handler.sendEmptyMessageDelayed(WHAT_RETRY, retryDelayMs);
            } else {
                retryCount = 0;
                if (listener != null) {
                    listener.onGiveUp();
                }
            }
        }
    };


    public RetryScheduler() {
    }

    public RetryScheduler(int retryDelayMs, int maxRetries) {
        this.retryDelayMs = retryDelayMs;
        this.maxRetries = maxRetries;
    }

    /**
     * A null listener is ignored. Restarting cancels the previous run first, but resultCallback is
     * shared, so a late result from an old attempt still counts toward the new run.
     */
    public void start(RetryListener listener) {
        if (listener != null) {
            cancel();
            this.listener = listener;
            handler.sendEmptyMessage(WHAT_RETRY);
        }
    }

    public void cancel() {
        this.listener = null;
        this.retryCount = 0;
        handler.removeMessages(WHAT_RETRY);
    }

    public interface RetryListener {
        void onRetry(ResultCallback callback);

        void onGiveUp();
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }
}
