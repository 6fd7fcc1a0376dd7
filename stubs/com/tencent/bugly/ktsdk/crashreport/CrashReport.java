// Stand-in for the closed crash reporting library bundled with the SDK: keeps its settings only.
package com.tencent.bugly.ktsdk.crashreport;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    private static final Map<String, String> SDK_EXTRA = new HashMap<String, String>();
    private static String appVersion;
    private static boolean inited;

    public static void setAppVersion(Context context, String version) {
        appVersion = version;
    }

    public static void setSdkExtraData(Context context, String appId, String value) {
        SDK_EXTRA.put(appId, value);
    }

    public static void initCrashReport(Context context, String appId, boolean debug) {
        // Only sets a flag, while Bugly's initCrashReport starts catching and reporting crashes.
        inited = true;
    }
}
