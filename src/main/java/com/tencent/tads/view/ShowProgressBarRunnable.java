/*
 * Carries an activity and a listener to the handler's delegate so the host can show its progress
 * bar on the UI thread. The delegate is looked up when run, not when built, and if none is set
 * then the call does nothing.
 */
package com.tencent.tads.view;

import android.app.Activity;

import com.tencent.adcore.view.AdServiceListener;

/** Asks the host, on the UI thread, to show its progress bar. */
class ShowProgressBarRunnable implements Runnable {
    private final CommonAdServiceHandler handler;
    private final Activity activity;
    private final AdServiceListener listener;

    ShowProgressBarRunnable(CommonAdServiceHandler handler, Activity activity, AdServiceListener listener) {
        this.handler = handler;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (handler.delegate != null) {
            handler.delegate.showProgressBar(activity, listener);
        }
    }
}
