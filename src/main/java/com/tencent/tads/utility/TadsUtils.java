/*
 * Reads the host's version code through the ad SDK's shared app context.
 */
package com.tencent.tads.utility;

import android.content.Context;

import com.tencent.adcore.utility.AdCoreUtils;

public class TadsUtils {
    /** The host app's version code, or 0 before the ad SDK has a context. */
    public static int getAppVersionCode() {
        Context context = AdCoreUtils.appContext;
        if (context == null) {
            return 0;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
