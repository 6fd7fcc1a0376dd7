package com.tencent.ktsdk.report;

import android.content.Context;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.odk.StatService;

import java.util.Properties;

public class AppReportManager {
    /** Reports that the app is in front, with its package and the server time just learnt. */
    public static void reportForegroundApp() {
        Context context = TvTencentSdk.getmInstance().getContext();
        if (context == null) {
            return;
        }
        Properties props = new Properties();
        props.setProperty("package", context.getPackageName());
        props.setProperty("guid", GuidDataMng.getGuid());
        props.setProperty("server_time", String.valueOf(ServerTimeHelper.getInstance().getServerTime()));
        StatService.trackCustomKVEvent(context, "app_foreground", props);
    }
}
