/*
 * Holds setup for the OdkStat reporting library: a shared, lazily created reported-info object,
 * and a one-time configuration of StatConfig that sets the install channel, send limits, user id
 * and debug output.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;

import com.tencent.odk.player.OdkStatReportedInfo;
import com.tencent.odk.StatConfig;

public class ReportConfig {

    public static boolean initialized = false;
    private static OdkStatReportedInfo reportedInfo = null;

    /**
     * Synchronized so that concurrent callers share one instance. The app key is set only when
     * that instance is created.
     */
    public static synchronized OdkStatReportedInfo getReportedInfo() {
        if (reportedInfo == null) {
            reportedInfo = new OdkStatReportedInfo();
            reportedInfo.setAppKey("YOUR_APP_KEY");
        }
        return reportedInfo;
    }

    public static void init(Context context, boolean debugFlag) {
        // After the first call, later calls return at once, even if they pass a different
        // debugFlag.
        if (initialized) {
            return;
        }
        initialized = true;
        // The install channel is the platform id converted to a string.
        StatConfig.setInstallChannel(String.valueOf(DeviceInfo.getPlatformId(context)));

        // 发送策略
        StatConfig.setMaxStoreEventCount(100000);  //最大本地缓存数
        StatConfig.setMaxSendRetryCount(3);        //上报失败，则重试次数
        StatConfig.setMaxBatchReportCount(30);     //每次上报的批次条数

        // The custom user id comes from DeviceInfo for this context.
        StatConfig.setCustomUserId(context, DeviceInfo.getUserId(context));
        if (debugFlag) {
            StatConfig.setDebugEnable(true);
        } else {
            StatConfig.setDebugEnable(false);
        }
    }
}
