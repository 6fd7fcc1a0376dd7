// Stand-in for the closed ad-monitoring SDK (exposure and click monitoring): a plain one that records the calls and reports nowhere.
package com.galvizo.sdk.api;

import android.content.Context;
import android.util.Log;

public class GalvizoSdk {
    private static final String TAG = "GalvizoSdk";
    private static boolean logState;
    private static Context appContext;

    public static void setLogState(boolean enabled) {
        logState = enabled;
    }

    public static void init(Context context, String config) {
        appContext = context;
    }

    public static void onExpose(String monitorCode) {
        log("expose " + monitorCode);
    }

    public static void onClick(String monitorCode) {
        log("click " + monitorCode);
    }

    private static void log(String message) {
        if (logState) {
            Log.d(TAG, message);
        }
    }
}
