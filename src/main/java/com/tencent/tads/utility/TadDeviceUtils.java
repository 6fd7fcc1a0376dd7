/*
 * Rates the device from its processor count and total memory. Memory is read through the ad SDK's
 * app context, so before that context exists memory counts as 0 and the level is always 1.
 */
package com.tencent.tads.utility;

import android.app.ActivityManager;
import android.content.Context;

import com.tencent.adcore.utility.AdCoreUtils;

/** A rough class of the device, compared with the ad config's minimum for splash ads. */
public class TadDeviceUtils {
    /** 1 low, 2 middle, 3 high, from the cores and the memory of the device. */
    public static int getDeviceLevel() {
        int cores = Runtime.getRuntime().availableProcessors();
        long memMb = 0;
        Context context = AdCoreUtils.appContext;
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                // Bytes shifted right by 20 give MiB: 3 GiB, 3221225472 bytes, becomes 3072, which
                // with 4 cores gives level 3.
                memMb = info.totalMem >> 20;
            }
        }
        if (cores >= 4 && memMb >= 2048) {
            return 3;
        }
        // Both tests need cores and memory together: 2 cores with 1536 MiB give 2, while 8 cores
        // with 900 MiB give 1.
        return cores >= 2 && memMb >= 1024 ? 2 : 1;
    }
}
