/*
 * Gathers device, network, storage and app facts through stateless static methods that ask Android
 * at call time, so values can differ between calls. Most methods take the context to query, but
 * getFreeRam, getFreeRom and getAvailableRomSize take none, and getFreeRam needs init to have
 * stored a context first. Missing system services and failed lookups become "" or 0 rather than
 * exceptions. Several methods are plain aliases of others, so changing one changes its aliases
 * too.
 */
package com.tencent.odk.client.repository;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Facts about the device and the app that every analytics event carries. */
public class ConfigRepository {
    private static volatile Context appContext;

    /**
     * Stores the application context when there is one; until this runs, getFreeRam returns "".
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** 1 for Android. */
    public static long getOsCode(Context context) {
        return 1;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    /** 1 when an su binary is found, else 0. */
    public static long getJailbroken(Context context) {
        // Only these three fixed paths are checked, so an su binary anywhere else reports 0.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
        for (String p : paths) {
            if (new File(p).exists()) {
                return 1;
            }
        }
        return 0;
    }

    public static String getRootFlag(Context context) {
        return String.valueOf(getJailbroken(context));
    }

    /** 2 for a TV or other large screen, 1 for a phone. */
    public static long getTerminalType(Context context) {
        // The low four bits are the screen size class: large (3) and extra-large (4) give 2, small
        // (1) and normal (2) give 1.
        int size = context.getResources().getConfiguration().screenLayout & 0x0f;
        return size >= 3 ? 2 : 1;
    }

    public static String getRomInfo(Context context) {
        return Build.DISPLAY;
    }

    public static String getSdkVersion(Context context) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels in the current orientation, width first, for example "1080*2340".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getDpi(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // xdpi and ydpi are floats, so the text reads like "420.0*420.0".
        return dm.xdpi + "*" + dm.ydpi;
    }

    public static String getCpuInfo(Context context) {
        // Core count and primary ABI, for example "8,arm64-v8a".
        return Runtime.getRuntime().availableProcessors() + "," + Build.CPU_ABI;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager the MemoryInfo keeps its zeroed defaults, so callers see 0
        // megabytes.
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    /** "available/total" in megabytes. */
    public static String getRamInfo(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        // Shifting by 20 divides bytes by 1048576 and drops the remainder, so 3221225472 total
        // bytes give 3072.
        return (info.availMem >> 20) + "/" + (info.totalMem >> 20);
    }

    public static String getTotalRam(Context context) {
        return String.valueOf(memoryInfo(context).totalMem >> 20);
    }

    public static String getFreeRam() {
        // Reads the context saved by init, not a parameter, and gives "" before init.
        return appContext == null ? "" : String.valueOf(memoryInfo(appContext).availMem >> 20);
    }

    private static String space(File dir) {
        try {
            StatFs fs = new StatFs(dir.getPath());
            // Uses the same "available/total" megabyte form as getRamInfo; a path StatFs cannot
            // read gives "".
            return (fs.getAvailableBytes() >> 20) + "/" + (fs.getTotalBytes() >> 20);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSdCardInfo(Context context) {
        return space(Environment.getExternalStorageDirectory());
    }

    public static String getFreeSdSpace(Context context) {
        return getSdCardInfo(context);
    }

    public static String getFreeRom() {
        return space(Environment.getDataDirectory());
    }

    public static String getAvailableRomSize() {
        return getFreeRom();
    }

    public static String getTimezone(Context context) {
        return TimeZone.getDefault().getID();
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountryCode(Context context) {
        return Locale.getDefault().getCountry();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = telephony(context);
        // A missing TelephonyManager and a null operator both give "" rather than null.
        String op = tm == null ? null : tm.getSimOperator();
        return op == null ? "" : op;
    }

    public static String getOperatorName(Context context) {
        TelephonyManager tm = telephony(context);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String getCarrier(Context context) {
        return getOperatorName(context);
    }

    /**
     * getCn and getCt only forward to the country code and the network type, so they follow any
     * change to those methods.
     */
    public static String getCn(Context context) {
        return getCountryCode(context);
    }

    public static String getCt(Context context) {
        return getNetworkType(context);
    }

    public static String getImei(Context context) {
        return "";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** "WIFI", "MOBILE", "ETHERNET"... or "" when offline. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An absent network and one not yet connected both give ""; otherwise the type name, such
        // as "WIFI".
        return info == null || !info.isConnected() ? "" : info.getTypeName();
    }

    public static String getApn(Context context) {
        NetworkInfo info = activeNetwork(context);
        String extra = info == null ? null : info.getExtraInfo();
        // With no extra info it falls back to the network type, so offline yields "".
        return extra == null ? getNetworkType(context) : extra;
    }

    public static String getWifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // SSID and BSSID joined by a comma; no WifiInfo gives "".
        return info == null ? "" : info.getSSID() + "," + info.getBSSID();
    }

    public static String getWifiList(Context context) {
        return "";
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    public static String getSensorInfo(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Sensor type numbers joined by commas in list order, for example "1,4,2". Two sensors of
        // one type repeat the number, and no sensors gives "".
        List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ALL);
        for (Sensor s : sensors) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(s.getType());
        }
        return sb.toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A failed package lookup gives "".
            return pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The channel in the manifest meta-data "InstallChannel", or "". */
    public static String getChannel(Context context) {
        try {
            // 128 is PackageManager.GET_META_DATA; without it metaData is not filled and the
            // channel reads as "".
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            Object ch = ai.metaData == null ? null : ai.metaData.get("InstallChannel");
            // String.valueOf lets a non-string value through, so an integer channel 100 reads as
            // "100".
            return ch == null ? "" : String.valueOf(ch);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * getChannelId and getLaunchChannel both return getChannel unchanged.
     */
    public static String getChannelId(Context context) {
        return getChannel(context);
    }

    public static String getLaunchChannel(Context context) {
        return getChannel(context);
    }

    public static String getAssetInfo(Context context) {
        return "";
    }

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            // Matches this process by pid among the running app processes. When the list is
            // missing or has no match, the package name is returned instead, which getSuffix
            // treats as the main process.
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.pid == pid) {
                    return p.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /** Keeps the stores of different processes apart: "" in the main process. */
    public static String getSuffix(Context context) {
        String process = getProcessName(context);
        String pkg = context.getPackageName();
        // For package "com.app" and process "com.app:push" the suffix is "push". A differing name
        // with no colon gives indexOf -1, so substring(0) returns the whole process name.
        return process.equals(pkg) ? "" : process.substring(process.indexOf(':') + 1);
    }

    public static String getPrefsPrefix(Context context) {
        return context.getPackageName();
    }

    public static String getDbNameTag(Context context) {
        String suffix = getSuffix(context);
        // The main process gives "com.app" and process "com.app:push" gives "com.app_push", so
        // each process gets its own name.
        return suffix.isEmpty() ? context.getPackageName() : context.getPackageName() + "_" + suffix;
    }
}
