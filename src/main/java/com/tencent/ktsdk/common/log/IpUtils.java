/*
 * Caches the client IP in memory and persists it under the box_ip key, so getClientIp falls back
 * to the stored value after a restart. setClientIp ignores null or empty input and keeps the old
 * address.
 */
package com.tencent.ktsdk.common.log;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.report.MtaSdkUtils;
import com.tencent.ktsdk.report.ServerTimeHelper;

public class IpUtils {
    private static String clientIp = "";

    public static String getClientIp(Context context, boolean forceSync) {
        if (forceSync) ServerTimeHelper.getInstance().requestServerTimeAsync("");
        return !TextUtils.isEmpty(clientIp) ? clientIp : MtaSdkUtils.getStringForKey(context, "box_ip", "");
    }

    public static void setClientIp(Context context, String aClientIp) {
        if (TextUtils.isEmpty(aClientIp)) return;
        TVCommonLog.i("IpUtils", "clientIp: " + aClientIp);
        clientIp = aClientIp;
        MtaSdkUtils.setStringForKey(context, "box_ip", clientIp);
    }
}
