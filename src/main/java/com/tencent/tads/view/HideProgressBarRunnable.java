/*
 * Hides the host's progress bar for one activity when posted to the UI thread. The handler's
 * delegate is read only when run, and a missing one makes it do nothing.
 */
package com.tencent.tads.view;

import android.app.Activity;

/** Asks the host, on the UI thread, to hide its progress bar. */
class HideProgressBarRunnable implements Runnable {
    private final CommonAdServiceHandler handler;
    private final Activity activity;

    HideProgressBarRunnable(CommonAdServiceHandler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (handler.delegate != null) {
            handler.delegate.hideProgressBar(activity);
        }
    }
}
