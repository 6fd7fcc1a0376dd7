/*
 * Adds to the core service contract what an ad page needs from the host: showing and hiding a
 * progress bar, pausing and resuming an activity, and a landing page title bar built for a given
 * context.
 */
package com.tencent.tads.view;

import android.app.Activity;
import android.content.Context;

import com.tencent.adcore.view.AdCoreServiceHandler;
import com.tencent.adcore.view.AdServiceListener;

/** The host app's services for the ad SDK: the core ones plus progress, activity and title bar. */
public interface TadServiceHandler extends AdCoreServiceHandler {
    void showProgressBar(Activity activity, AdServiceListener listener);

    void hideProgressBar(Activity activity);

    void pauseActivity(Activity activity);

    void resumeActivity(Activity activity);

    CommonLPTitleBar customTitleBar(Context context);
}
