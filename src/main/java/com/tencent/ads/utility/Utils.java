/*
 * Static helpers for the ad SDK; getAdType turns an ad type int into a readable name for logs.
 */
package com.tencent.ads.utility;

import com.tencent.tads.utility.TadUtil;

/**
 * Helpers of the ad SDK.
 */
public class Utils {

    /** Name of an ad type for logs: the SDK's name for it, else the number. */
    public static String getAdType(int adType) {
        String name = TadUtil.getAdTypeName(adType);
        // Falls back to the number as text: an unnamed type 7 gives "7".
        return name != null ? name : String.valueOf(adType);
    }
}
