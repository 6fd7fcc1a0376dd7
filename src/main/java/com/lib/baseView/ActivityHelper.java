/*
 * Holds the activity last passed to setCurrentActivity through a weak reference, so the static
 * field does not keep a finished activity from being collected.
 */
package com.lib.baseView;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity that the user centre's pages run in.
 */
public class ActivityHelper {

    private static WeakReference<Activity> currentActivity;

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }
}
