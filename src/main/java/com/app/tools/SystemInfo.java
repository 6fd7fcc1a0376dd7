/*
 * Reads device identity from Build, app version data from PackageManager, and free space on the
 * data partition from StatFs. Each value is returned as a plain string or int for reporting.
 * getSystemVersion and getSdkInt return their values unfiltered, and version lookups turn a
 * missing package into "" or 0. Many methods are aliases for others here, and getNetworkType turns
 * AppNetUtil's type code into a short text code.
 */
package com.app.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.lib.util.DeviceInfo;

import java.io.File;

/**
 * Build strings are returned with spaces removed, and a literal "<NULL>" in any casing is mapped
 * to "".
 */
public class SystemInfo {
    public static String getSdkVersionName() {
        // For example, API 19 gives "Android_SDK_19".
        return new StringBuilder().append("Android_SDK_").append(Build.VERSION.SDK_INT).toString();
    }

    public static String getBuildId() {
        // Joins the build ID and incremental with a dot, such as "ABC123" and "456" giving
        // "ABC123.456". Spaces are not stripped here.
        String buildId = new StringBuilder().append(Build.ID).append(".").append(Build.VERSION.INCREMENTAL).toString();
        if(buildId != null && !buildId.equalsIgnoreCase("<NULL>")) {
            return buildId;
        }

        return "";
    }

    public static String getModel() {
        String model = Build.MODEL.replace(" ", "");
        if(model != null && !model.equalsIgnoreCase("<NULL>")) {
            return model;
        }

        return "";
    }

    public static String getSerial() {
        String serial;
        // Build.SERIAL exists from API 9 on. Older levels get the fixed text "unknow".
        if(Build.VERSION.SDK_INT >= 9) {
            serial = Build.SERIAL;
            serial = serial == null || serial.equalsIgnoreCase("<NULL>") ? "" : serial;
        }
        else {
            // Before API 9 the fixed text "unknow" is returned.
            serial = "unknow";
        }

        return serial;
    }

    /**
     * Also serves as getProductVersion.
     */
    public static String getDisplayId() {
        String displayId = Build.DISPLAY.replace(" ", "");
        if(displayId == null || displayId.equalsIgnoreCase("<NULL>")) {
            displayId = "";
        }

        return displayId;
    }

    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER.replace(" ", "");
        if(manufacturer == null || manufacturer.equalsIgnoreCase("<NULL>")) {
            manufacturer = "";
        }

        return manufacturer;
    }

    public static String getBrand() {
        String brand = Build.BRAND.replace(" ", "");
        if(brand == null || brand.equalsIgnoreCase("<NULL>")) {
            brand = "";
        }

        return brand;
    }

    public static String getDevice() {
        String device = Build.DEVICE.replace(" ", "");
        if(device == null || device.equalsIgnoreCase("<NULL>")) {
            device = "";
        }

        return device;
    }

    public static String getVersionName(Context context) {
        String version;
        try {
            // A missing package gives "" here and 0 from getVersionCode.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }

        return version;
    }

    public static int getVersionCode(Context context) {
        int ver;
        try {
            // A missing package gives 0.
            ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ver = 0;
        }

        return ver;
    }

    /**
     * Uses the int StatFs getters at every API level. The product is long because blockSize is
     * long, and the result is a locale-formatted size string.
     */
    public static String getAvailableStorageText(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        return Formatter.formatFileSize(context, stat.getAvailableBlocks() * blockSize);
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getAppVersionName(Context context) {
        return getVersionName(context);
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    public static String getProductModel() {
        return getModel();
    }

    public static String getProductSerial() {
        return getSerial();
    }

    public static String getSerialNo(Context context) {
        return getSerial();
    }

    /**
     * The firmware (build display) version of the box.
     */
    public static String getProductVersion() {
        return getDisplayId();
    }

    public static String getRomVersion() {
        // Checks for null before stripping spaces. getBuildId includes this same value after the
        // build ID.
        String rom = Build.VERSION.INCREMENTAL;
        return rom == null || rom.equalsIgnoreCase("<NULL>") ? "" : rom.replace(" ", "");
    }

    public static String getSystemVersion() {
        // Returned as reported, for example "4.4.2", with no null or "<NULL>" filtering.
        return Build.VERSION.RELEASE;
    }

    public static String getProduct() {
        String product = Build.PRODUCT;
        return product == null || product.equalsIgnoreCase("<NULL>") ? "" : product.replace(" ", "");
    }

    public static String getProductCode() {
        return getProduct();
    }

    public static String getChannelNo(Context context) {
        // The channel number comes from the library's DeviceInfo, and the Context is not passed
        // on.
        return DeviceInfo.getChannelNo();
    }

    /**
     * The box's network as the web page reads it: "0" none, "1" wired, "2" wifi.
     */
    public static String getNetworkType(Context context) {
        // A value of -1 (no active or unavailable network) gives "0", and Wi-Fi gives "2". Every
        // other type gives "1", so ethernet (9) and mobile (0) both map to "1".
        int type = AppNetUtil.getNetworkType(context);
        if (type == ConnectivityManager.TYPE_WIFI) {
            return "2";
        }
        return type < 0 ? "0" : "1";
    }
}
