/*
 * Looks up a platform id stored under "platform_" plus the app key through MtaSdkUtils, and
 * returns "" at once for a null or empty key.
 */
package com.tencent.ktsdk.common.common;

import android.text.TextUtils;

import com.tencent.ktsdk.report.MtaSdkUtils;

/** The platform id stored for an app key; "" for an unknown key, so the player's own id stays. */
public class PlatformMapper {
    public static String getPlatform(String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            return "";
        }
        return MtaSdkUtils.getStringForKey(null, "platform_" + appKey, "");
    }
}
