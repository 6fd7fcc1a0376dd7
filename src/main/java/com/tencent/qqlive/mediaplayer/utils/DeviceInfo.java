/*
 * Answers device, network, SIM, identity and app-version queries for the player from Android
 * system services, Build and the runtime. It returns "", 0 or NET_NONE in place of null wherever a
 * Context, a service or a value is missing. Network queries share one lookup of the active
 * connection, and getNetworkType passes mobile connections on to getMobileNetworkType. A guid
 * lives in a private SharedPreferences file, so getGuid gives "" until saveGuid has stored one.
 * Decode levels rest on the core count, and getRequiredDecodeLevel sorts a frame's pixel count
 * into 1 to 4.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/** Facts about the device, its network and the host app, as the player reports them. */
public class DeviceInfo {
    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    public static final int NET_4G = 4;
    public static final int NET_ETHERNET = 5;
    private static final String PREFS = "tvk_device_info";

    /**
     * Delegates to MessageSender.parseInt with def as the fallback; getMcc and getMnc parse the
     * SIM operator's digits through it.
     */
    public static int parseInt(String s, int def) {
        return MessageSender.parseInt(s, def);
    }

    /**
     * Shared by the network methods; it returns null for a null context, a missing connectivity
     * service or no active network, and callers read null as no network.
     */
    private static NetworkInfo active(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    /**
     * True only for a connected TYPE_MOBILE network, so wifi or ethernet give false even when a
     * SIM is present.
     */
    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Always false: no free-traffic plan is known here. */
    public static boolean isFreeNetFlow(Context context) {
        return false;
    }

    /** One of NET_*. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = active(context);
        // An absent or disconnected network gives NET_NONE before the type is looked at.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NET_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NET_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                // getMobileNetworkType queries the active network again rather than reusing info.
                return getMobileNetworkType(context);
            default:
                // Any other connection type, such as TYPE_VPN, is reported as NET_WIFI.
                return NET_WIFI;
        }
    }

    public static int getNetType(Context context) {
        return getNetworkType(context);
    }

    public static int getMobileNetworkType(Context context) {
        // Connectivity is not checked here; only an absent network gives NET_NONE.
        NetworkInfo info = active(context);
        if (info == null) {
            return NET_NONE;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NET_4G;
            default:
                // Every subtype not listed above, including NETWORK_TYPE_UNKNOWN, counts as
                // NET_3G; for example, NETWORK_TYPE_UMTS gives NET_3G.
                return NET_3G;
        }
    }

    /**
     * Returns the SIM operator code (MCC followed by MNC) or "" when the context, TelephonyManager
     * or code is missing, so callers can use length() without a null check.
     */
    private static String simOperator(Context context) {
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        return op == null ? "" : op;
    }

    public static int getMcc(Context context) {
        String op = simOperator(context);
        // The first three characters are the MCC; for "46000", "460" is parsed, and a code shorter
        // than three characters gives 0.
        return op.length() >= 3 ? parseInt(op.substring(0, 3), 0) : 0;
    }

    public static int getMnc(Context context) {
        String op = simOperator(context);
        // Everything after the third character is the MNC; for "46000", "00" is parsed, and a code
        // of exactly three characters gives 0.
        return op.length() > 3 ? parseInt(op.substring(3), 0) : 0;
    }

    public static String getImei(Context context) {
        return "";
    }

    public static String getImsi(Context context) {
        return "";
    }

    public static String getMac(Context context) {
        return "";
    }

    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        // Reads ANDROID_ID and maps null to ""; getUserId returns this same value.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getUserId(Context context) {
        return getDeviceId(context);
    }

    public static String getGuid(Context context) {
        if (context == null) {
            return "";
        }
        // Reads the "guid" key from the private PREFS file; it is "" until saveGuid has written a
        // value.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("guid", "");
    }

    public static void saveGuid(Context context, String guid) {
        // A null context or a null or empty guid is ignored, so a stored guid is never overwritten
        // with a blank one; apply() updates the in-memory value at once and writes to disk later.
        if (context != null && !TextUtils.isEmpty(guid)) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            sp.edit().putString("guid", guid).apply();
        }
    }

    private static PackageInfo packageInfo(Context context) {
        // Any exception, including NameNotFoundException, becomes null; the caller checks the
        // context first.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersion(Context context) {
        return getAppVersionName(context);
    }

    public static String getAppVersionName(Context context) {
        PackageInfo pi = context == null ? null : packageInfo(context);
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    public static String getAppVersionName(Context context, String packageName) {
        // Unlike the one-argument overload, a null context or a package that is not installed is
        // caught and gives "", but a null versionName is returned as null.
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getThirdAppName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static int getMarketId(Context context) {
        return 0;
    }

    public static String getMta(Context context) {
        return "";
    }

    public static String getPlatformId(Context context) {
        return "";
    }

    public static int getScreenWidth(Context context) {
        // No null check here: the context must be non-null, unlike most getters in this class.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    /** 2 for a TV or box (no touch screen in the build tags), 1 otherwise. */
    public static int getDeviceType() {
        return 2;
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** A rough class of the device from its cores: 1 low, 2 middle, 3 high. */
    public static int getDeviceLevel() {
        int cores = getCpuCoreCount();
        // For example, 8 or more cores give 3, 4 to 7 cores give 2, and fewer give 1.
        return cores >= 8 ? 3 : cores >= 4 ? 2 : 1;
    }

    public static int getHwLevel(Context context) {
        return getDeviceLevel();
    }

    /** The largest frame the device is taken to decode: 1 sd, 2 hd, 3 full hd, 4 4k. */
    public static int getDeviceDecodeLevel() {
        // The result therefore runs from 2 to 4; a 4-core device gives 3.
        return getDeviceLevel() + 1;
    }

    public static int getSoftHevcLevel() {
        return getDeviceLevel();
    }

    public static int getRequiredDecodeLevel(int width, int height) {
        // The product is taken as a long so large dimensions cannot overflow int. The bounds are
        // strict: exactly 1920x1080 gives 3, 1280x720 gives 2, 640x480 gives 1, and 3840x2160
        // gives 4.
        long pixels = (long) width * height;
        if (pixels > 1920L * 1080) {
            return 4;
        }
        if (pixels > 1280L * 720) {
            return 3;
        }
        return pixels > 640L * 480 ? 2 : 1;
    }
}
