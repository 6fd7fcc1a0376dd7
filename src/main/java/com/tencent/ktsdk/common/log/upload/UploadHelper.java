/*
 * Assembles a DailyLogUploader from device and SDK state and derives the log host. createUploader
 * fills a LogPathConfig with the app's log directories and an UploadParams with network type,
 * version, identity and token values, then hands both to the Builder. The remaining static helpers
 * answer the network and identifier questions it needs, and getLogDomain rewrites the license
 * domain into the host that LogUploadManager passes to setHost.
 */
package com.tencent.ktsdk.common.log.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.ktsdk.common.log.AppFilePaths;
import com.tencent.ktsdk.common.log.DailyLogPaths;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.log.logcat.LogPathConfig;
import com.tencent.ktsdk.common.log.logcat.UploadParams;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.ktsdk.report.MtaSdkUtils;

public class UploadHelper {
    public static DailyLogUploader createUploader(Context context) {
        // A null context yields null, which LogUploadManager treats as a reason not to upload.
        if (null == context) {
            return null;
        }
        DailyLogUploader.Builder builder = new DailyLogUploader.Builder();
        builder.setContext(context);

        // logDir and traceDir are not assigned here; DailyLogUploader uses
        // DailyLogPaths.getLogZipPath when logDir is empty and skips trace cleanup when traceDir
        // is empty.
        LogPathConfig storagePaths = new LogPathConfig();
        storagePaths.dailyLogDir = AppFilePaths.getDailyLogDir(context);
        storagePaths.logZipPath = DailyLogPaths.getLogZipPath(context);
        storagePaths.crashLogDir = AppFilePaths.getCrashLogDir(context);
        storagePaths.screenCapDir = AppFilePaths.getScreenCapDir(context);
        storagePaths.logcatDir = AppFilePaths.getLogcatDir(context);

        UploadParams uploadParams = new UploadParams();
        int networkType;
        // Reports type 4 only when the ethernet preference is set and an ethernet network is
        // available; every other case reports 1.
        if (isNetworkPreferred(context) && isEthernetAvailable(context)) {
            // 网络优先使用并且有线网络连接正常时，认为当前是使用有线网络
            networkType = 4;
        } else {
            networkType = 1;
        }
        uploadParams.networkType = networkType;
        uploadParams.appVersion = PluginUtils.getShellVersName();
        uploadParams.guid = TvTencentSdk.getmInstance().getGuid();
        // userId is the absolute value of the Android ID's string hash as decimal text, while
        // deviceId carries the raw ID.
        uploadParams.userId = "" + Math.abs(UploadHelper.getAndroidId(context).hashCode());
        uploadParams.openId = TvTencentSdk.getmInstance().getOpenId();
        uploadParams.accessToken = TvTencentSdk.getmInstance().getAccessToken();
        uploadParams.appId = TvTencentSdk.getmInstance().getAppid();
        uploadParams.qua = MtaSdkUtils.getPluginQUA(context);
        uploadParams.deviceId = UploadHelper.getAndroidId(context);

        builder.setStoragePaths(storagePaths);
        builder.setUploadParams(uploadParams);

        return builder.build();
    }

    /**
     * Turns the license domain into the log host by replacing its first label with tvlog, keeping
     * a leading "1." or "2." label. Examples: "license.example.com" gives "tvlog.example.com",
     * "1.license.example.com" gives "1.tvlog.example.com", and a name without dots is returned
     * unchanged. An empty domain returns "", which setHost ignores.
     */
    public static String getLogDomain() {
        String oldDomain = TvTencentSdk.getmInstance().getLicenseDomain();
        String newDomain = "";
        if (TextUtils.isEmpty(oldDomain)) {
            return newDomain;
        }
        String[] deDomainName = oldDomain.split("\\.");
        String first = "";
        if (!TextUtils.isEmpty(deDomainName[0]) && ("1".equals(deDomainName[0]) || "2".equals(deDomainName[0]))) {
            first = deDomainName[0] + ".";
            // Drops the two characters of the "1." or "2." prefix before looking for the next dot.
            oldDomain = oldDomain.substring(2);
        }
        int position = oldDomain.indexOf(".");
        if (position >= 0) {
            newDomain = first + "tvlog" + oldDomain.substring(position);
        } else {
            newDomain = first + oldDomain;
        }
        TVCommonLog.d("DailyLogUploadHelper", "getNewLogDomain =" + newDomain);
        return newDomain;
    }

    public static boolean isNetworkPreferred(Context context) {
        // Reads the secure setting with -1 as the default, so an unset preference counts as not
        // preferred.
        int prefMask = Settings.Secure.getInt(context.getContentResolver(),
                "network_preference", -1);
        // 9 为以太网的网络类型
        return (9 == prefMask);
    }

    public static boolean isEthernetAvailable(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null when the device has no network of that type, which counts as
        // unavailable.
        NetworkInfo info = connectMgr.getNetworkInfo(9);
        if (info != null && info.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    public static String getAndroidId(Context context) {
        // Reads the "android_id" entry from the system settings table; both userId and deviceId in
        // createUploader come from it.
        return Settings.System.getString(context.getContentResolver(), "android_id");
    }
}
