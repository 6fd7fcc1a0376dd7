/*
 * Collects device, app and account facts for the statistics library and turns them into the
 * query-style QUA strings and common report properties attached to its events. initMtaParam sets
 * the library's report hosts, app key, channel and log routing, returning early when the SDK
 * context is null. Device facts such as MAC addresses, CPU count, memory size, version and model
 * strings are cached in static fields for the process lifetime, and several are also persisted
 * through the get/set ForKey preference helpers. getTvAppQUA assembles the base QUA, which
 * genMTAQUA and getPluginQUA extend and keep in quaCache. getCommon and reportEagleEye combine
 * that QUA with MAC, guid and account fields into Properties passed to the library. The static
 * caches are plain fields and a HashMap, not volatile or locked, and getEthMac writes ethMac from
 * a background executor.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.common.DomainConfig;
import com.tencent.ktsdk.common.log.IpUtils;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.mid.api.MidService;
import com.tencent.odk.LogCallback;
import com.tencent.odk.StatConfig;
import com.tencent.odk.StatService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MtaSdkUtils {
    private static final String TAG = "MtaSdkUtils";
    /**
     * Preference file shared by the four get/set ForKey helpers; keys written here include
     * cpu_core_number, box_memory_size, box_ethernet_mac and start_setting_flag, and box_mat_key
     * is read from it.
     */
    private static final String MTA_PREF = "mta_sdk_pref";
    /**
     * Values that getVRomType stores in mVRomType; getModel and getBoard treat any value above
     * VROM_TYPE_THIRD_PARTY as a reason to try vendor system properties first.
     */
    public static final int VROM_TYPE_THIRD_PARTY = 0;
    public static final int VROM_TYPE_TENCENT = 1;
    public static final int VROM_TYPE_KONKA = 2;
    public static final int VROM_TYPE_CHANGHONG = 3;
    public static final int VROM_TYPE_PHILIPS = 4;
    public static final int VROM_TYPE_SHARP = 5;
    public static final int VROM_TYPE_TCL = 6;
    public static final int VROM_TYPE_SKYWORTH_COOL = 7;
    /**
     * Created lazily by getCommon and handed to every caller as the same instance.
     */
    private static Properties commonProperties;
    /**
     * An empty value means the ethernet MAC is not yet resolved; only a non-empty value
     * short-circuits getEthMac.
     */
    private static String ethMac = "";
    /**
     * Filled by getWifiMacAddr with the first non-empty address it finds; empty means the next
     * call queries the platform again.
     */
    private static String wifiMacCache = "";
    /**
     * -1 marks not yet computed; getCPUNumCores returns this field directly once it is 1 or more.
     */
    private static int cpuCoreCount = -1;
    /**
     * Total memory in kB as read from /proc/meminfo; -1 until a positive value is known.
     */
    private static int totalMemoryKb = -1;
    /**
     * Package version cache; an empty name or a code of 0 or less makes the getters query
     * PackageManager again.
     */
    private static String versionName = "";
    private static int versionCode = 0;
    private static String packageName = "";
    private static String boxProduct = "";
    /**
     * Holds unencoded QUA strings under keys of the form self_<pr>_<flag> from genMTAQUA and
     * plugin_<pr> from getPluginQUA; URL encoding is applied only to the returned copies.
     */
    private static HashMap<String, String> quaCache = new HashMap<String, String>();
    /**
     * device, model and board hold URL-encoded values once set, so they are appended to the QUA
     * without further encoding.
     */
    private static String device = "";
    private static String model = "";
    private static String board = "";
    /**
     * Public and -1 until getVRomType assigns one of the VROM_TYPE constants; after that the
     * result is reused.
     */
    public static int mVRomType = -1;

    public static void initMtaParam() {
        // Without the SDK context nothing below runs, so the app key, channel and log callback
        // stay unset.
        if (TvTencentSdk.getmInstance().getContext() == null) {
            TVCommonLog.i(TAG, "TvTencentSdk.getmInstance().getContext() is null");
            return;
        }
        try {
            MidService.setMidRequestUrl(DomainConfig.getInstance().getPingmidUrl());
            StatConfig.setStatReportHost(DomainConfig.getInstance().getMtraceHost());
            StatConfig.setBossReportHost(DomainConfig.getInstance().getBtraceHost());
        } catch (NoClassDefFoundError e) {
            TVCommonLog.e(TAG,"initMtaParam, ex: " + e.toString());
        }
        String pt = TvTencentSdk.getmInstance().getPT();
        // The app key comes from the box_mat_key preference, and the literal second argument is
        // used when that key has never been stored.
        String mtaAppKey = MtaSdkUtils.getStringForKey(TvTencentSdk.getmInstance().getContext(), "box_mat_key", "MTA_APP_KEY_PLACEHOLDER");
        String mtaAppChnl = TvTencentSdk.getmInstance().getChannel();
        TVCommonLog.i(TAG, "initMtaParam, mtaAppKey: " + mtaAppKey
                + ", mtaAppChnl: " + mtaAppChnl + ", pt: " + pt);
        StatConfig.setAppKey(mtaAppKey);
        StatConfig.setInstallChannel(mtaAppChnl);
        // Automatic exception capture and debug output are turned off, and the event store is
        // capped at 5000 entries.
        StatConfig.setAutoExceptionCaught(false);
        StatConfig.setDebugEnable(false);
        StatConfig.setMaxStoreEventCount(5000);
        // Routes every log level of the statistics library into TVCommonLog under the library's
        // own tag.
        LogCallback logCallback = new LogCallback() {
            @Override
            public void onVervose(String tag, String content) {
                TVCommonLog.v(tag, content);
            }

            @Override
            public void onWarn(String tag, String content) {
                TVCommonLog.w(tag, content);
            }

            @Override
            public void onWarn(String tag, String content, Throwable tr) {
                // A warning that carries a throwable is logged at error level so the stack trace
                // is kept.
                TVCommonLog.e(tag, content, tr);
            }

            @Override
            public void onInfo(String tag, String content) {
                TVCommonLog.i(tag, content);
            }

            @Override
            public void onError(String tag, String content, Throwable tr) {
                TVCommonLog.e(tag, content, tr);
            }

            @Override
            public void onError(String tag, String content) {
                TVCommonLog.e(tag, content);
            }

            @Override
            public void onDebug(String tag, String content) {
                TVCommonLog.d(tag, content);
            }

            @Override
            public void onDebug(String tag, Throwable tr) {
                // The throwable is reduced to its toString text, so no stack trace reaches the log
                // at debug level.
                TVCommonLog.d(tag, tr.toString());
            }
        };
        StatConfig.setLogCallback(logCallback);
    }

    /**
     * Builds a JSON string with keys event_id, event_type, data_type fixed at 1, pr holding
     * pullFrom, and data holding a copy of kvs. For example, type 2, id "e", kvs {a=b} and
     * pullFrom "p" give data_type 1, pr "p" and data {"a":"b"}. Null or empty kvs gives an empty
     * data object.
     */
    public static String getMTAJson(int eventType, String eventId, Map<String, String> kvs, String pullFrom) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_id", eventId);
            jsonObject.put("event_type", eventType);
            jsonObject.put("data_type", 1);
            jsonObject.put("pr", pullFrom);
            JSONObject dataObject = new JSONObject();
            if (null != kvs && kvs.size() > 0) {
                for (String key : kvs.keySet()) {
                    dataObject.put(key, kvs.get(key));
                }
            }
            jsonObject.put("data", dataObject);
        } catch (Exception e) {
            // A failure partway through keeps the keys already added, and that partial object is
            // still serialized and returned.
            TVCommonLog.e(TAG, "getMTAJson Exception, ex: " + e.toString());
        }
        return jsonObject.toString();
    }

    private static String formatMacAddress(String eth) {
        String macAddress = eth;
        if (TextUtils.isEmpty(macAddress)) {
            // An empty input yields the same trailing-colon placeholder that getEthMac returns.
            // Input already containing ':' or shorter than 12 characters is passed through
            // unchanged.
            macAddress = "00:00:00:00:00:00:";
        } else {
            // Only the first 12 characters are used, so "001122AABBCCDD" also becomes
            // "00:11:22:AA:BB:CC" and the extra characters are dropped.
            if (!macAddress.contains(":") && macAddress.length() >= 12) {
                macAddress = macAddress.substring(0, 2) + ":" +
                        macAddress.substring(2, 4) + ":" +
                        macAddress.substring(4, 6) + ":" +
                        macAddress.substring(6, 8) + ":" +
                        macAddress.substring(8, 10) + ":" +
                        macAddress.substring(10, 12);
            }
        }
        return macAddress;
    }

    /*
    * 读取eth0地址
    * */
    private static String readEth0Mac(Context context) {
        String wifiMacAddress="";
        String line ="";
        Process pp;
        try {
            // Reads the first line printed by a shell `cat` of the eth0 sysfs file; the child
            // process and its stream are never closed or waited on here. Any IOException leaves
            // the result empty rather than throwing.
            pp = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // The loop stops at the first non-null line or at end of stream, whichever comes
            // first.
            while (line != null){
                line = input.readLine();
                if(line != null){
                    wifiMacAddress = line.trim();
                    break;
                }
            }
        } catch (IOException e) {
            TVCommonLog.e(TAG, "getEth0MacAddress IOException, ex: " + e.toString());
        }
        return wifiMacAddress;
    }

    /**
     * Answers from wifiMacCache when it is set; otherwise asks WifiManager and, on API 23 and
     * above, may read the wlan0 interface instead.
     */
    public static String getWifiMacAddr(Context context) {
        String wifiMacAddr = "00:00:00:00:00:00";
        if (!TextUtils.isEmpty(wifiMacCache)) {
            return wifiMacCache;
        }
        // The context must be non-null here, since the manager is taken from it directly.
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiMacAddr = wifiMgr.getConnectionInfo().getMacAddress();
        // The primary API can report an empty value or a fixed dummy address on newer releases.
        // Only in that case, and only on API 23 and above, is the wlan0 interface queried
        // directly.
        if ((TextUtils.isEmpty(wifiMacAddr)
                || "02:00:00:00:00:00".equals(wifiMacAddr)
                || "00:00:00:00:00:00".equals(wifiMacAddr))
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Enumeration<NetworkInterface> networkInterfaceEnumeration =
                        NetworkInterface.getNetworkInterfaces();
                while (networkInterfaceEnumeration.hasMoreElements()) {
                    NetworkInterface networkInterface =
                            networkInterfaceEnumeration.nextElement();
                    // Only an interface named wlan0, in any letter case, is considered, and the
                    // first one with a non-empty hardware address ends the search.
                    if (networkInterface == null
                            || networkInterface.getName() == null
                            || (!networkInterface.getName().equalsIgnoreCase("wlan0"))) {
                        continue;
                    }
                    byte[] macArray = networkInterface.getHardwareAddress();
                    if (macArray == null || macArray.length == 0) {
                        continue;
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    for (byte item : macArray) {
                        // Each byte is written as two upper-case hex digits plus ':'. For example,
                        // bytes 0x0A and 0xFF give "0A:FF:", and the trailing colon is removed
                        // below.
                        stringBuilder.append(String.format("%02X:", item));
                    }
                    if (stringBuilder.length() > 0) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                    wifiMacAddr = stringBuilder.toString();
                    break;
                }
            } catch (Throwable e) {
                // Any failure during enumeration leaves wifiMacAddr as the value the primary API
                // returned.
                TVCommonLog.e(TAG, "### getWifiMacAddr err: " + e.toString());
            }
        }
        // Any non-empty result is cached for the process lifetime, including a dummy address the
        // platform returned. Only an empty result is replaced by the zero address and left
        // uncached, so it will be retried.
        if (TextUtils.isEmpty(wifiMacAddr)) {
            wifiMacAddr = "00:00:00:00:00:00";
        } else {
            wifiMacCache = wifiMacAddr;
        }
        return wifiMacAddr;
    }

    /**
     * Returns the BSSID of the connected access point if it appears in the scan results.
     */
    public static String getRouterWifiMacAddress(Context context) {
        // Holds the matched BSSID; it stays empty when nothing matches, the manager is missing, or
        // an exception is caught.
        String ssid = "";
        try {
            // The application context is used to obtain the Wi-Fi manager, unlike getWifiMacAddr,
            // which uses the given context.
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (null != wifiMgr) {
                List<ScanResult> scanResult = wifiMgr.getScanResults();
                WifiInfo info = wifiMgr.getConnectionInfo();
                // Returns the BSSID only when it also appears in the latest scan list; otherwise
                // the result is the empty string. If several entries match, the last one wins, but
                // all matches carry the same value.
                if (scanResult != null && info != null && !TextUtils.isEmpty(info.getBSSID())) {
                    for (int i = 0; i < scanResult.size(); i++) {
                        ScanResult scanResult1 = scanResult.get(i);
                        if (info.getBSSID().equals(scanResult1.BSSID)) {
                            ssid = scanResult1.BSSID;
                        }
                    }
                }
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "### getRouterWifiMacAddress err: " + e.toString());
        }
        return ssid;
    }

    public static int getCPUNumCores() {
        // Lookup order is static field, then the cpu_core_number preference, then a scan of sysfs
        // CPU entries.
        if (cpuCoreCount >= 1) {
            return cpuCoreCount;
        }
        // A value persisted in preferences skips the sysfs scan. A stored count of 0 or less falls
        // through to the scan below.
        cpuCoreCount = getIntForKey(null, "cpu_core_number", -1);
        if (cpuCoreCount > 0) {
            return cpuCoreCount;
        }
        try {
            //Get the CPU info directory
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    //Check if filename is "cpu", followed by a single digit number
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            });
            if (null != files && files.length > 0) {
                //Return the number of cores (virtual CPU devices)
                cpuCoreCount = files.length;
                TVCommonLog.d(TAG, "CPU Count: " + files.length);
                // A successful scan is both cached in the field and persisted, so later processes
                // skip the scan.
                setIntForKey(null, "cpu_core_number", cpuCoreCount);
                return cpuCoreCount;
            }
        } catch (Exception e) {
            //Print exception
            TVCommonLog.e(TAG, "CPU Count: Failed. " + e.toString());
        }
        // Default to return 1
        return 1;
    }

    public static int getTotalMemory() {
        // Same three-step lookup as getCPUNumCores: static field, then the box_memory_size
        // preference, then /proc/meminfo.
        if (totalMemoryKb > 0) {
            return totalMemoryKb;
        }
        totalMemoryKb = getIntForKey(null, "box_memory_size", -1);
        if (totalMemoryKb > 0) {
            return totalMemoryKb;
        }
        // The readers are declared before the try so that the finally block can close whichever of
        // them was opened.
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader("/proc/meminfo");
            bufferedReader = new BufferedReader(fileReader, 8192);
            // The first line of /proc/meminfo looks like "MemTotal:  2048000 kB"; splitting on
            // whitespace puts the kB figure at index 1. An empty file makes readLine return null,
            // which is not caught here.
            String[] fields = bufferedReader.readLine().split("\\s+");
            if (fields != null && fields.length > 1) {
                // A non-numeric second field raises NumberFormatException, which is caught below
                // and leaves totalMemoryKb at the value read from preferences.
                totalMemoryKb = Integer.valueOf(fields[1]);
                // Only a parsed value is persisted, so later calls and later processes reuse it
                // without reading the file.
                setIntForKey(null, "box_memory_size", totalMemoryKb);
            }
        } catch (IOException e) {
            TVCommonLog.e(TAG, "getTotalMemory IOException: " + e.toString());
        } catch (NumberFormatException e) {
            TVCommonLog.e(TAG, "getTotalMemory NumberFormatException: " + e.toString());
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                TVCommonLog.e(TAG, "getTotalMemory close IOException: " + e.toString());
            }
        }
        // On failure this returns -1, the value read from preferences, and nothing is persisted.
        return totalMemoryKb;
    }

    public static String getEthMac(final Context context) {
        if (!TextUtils.isEmpty(ethMac)) {
            return ethMac;
        }
        // A null context returns the zero address at once and schedules no background lookup.
        if (context == null) {
            return "00:00:00:00:00:00:";
        }
        // The lookup runs on the shared executor, so the very first call always returns the
        // placeholder below. Only a later call sees the cached or freshly read value once the
        // background task has stored it in the static field.
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Lookup order inside the task is the box_ethernet_mac preference, then the
                // third.get.mac property when the PT is SWCO, then the eth0 sysfs file.
                String ethMac = MtaSdkUtils.getStringForKey(context, "box_ethernet_mac", "");
                if (!TextUtils.isEmpty(ethMac)) {
                    MtaSdkUtils.ethMac = ethMac;
                    return;
                } else if ("SWCO".equalsIgnoreCase(TvTencentSdk.getmInstance().getPT())) {
                    // The property may also be empty, in which case the sysfs read below still
                    // runs.
                    ethMac = MtaSdkUtils.getSysProValue("third.get.mac", "");
                }
                if (TextUtils.isEmpty(ethMac)) {
                    ethMac = readEth0Mac(context);
                }
                if (!TextUtils.isEmpty(ethMac)) {
                    // A bare 12-hex-digit value such as "001122AABBCC" becomes
                    // "00:11:22:AA:BB:CC". The formatted value is persisted, so later runs take
                    // the early return above without formatting again.
                    ethMac = formatMacAddress(ethMac);
                    MtaSdkUtils.ethMac = ethMac;
                    setStringForKey(context, "box_ethernet_mac", ethMac);
                }
            }
        });
        // This placeholder ends in a trailing colon, unlike the one from getWifiMacAddr. Callers
        // comparing against a fixed zero address must allow for both forms.
        return "00:00:00:00:00:00:";
    }

    public static String getBoxProduct() {
        if (TextUtils.isEmpty(boxProduct)) {
            // Build.PRODUCT is read once; if it is empty the field stays empty and is read again
            // on the next call.
            boxProduct = android.os.Build.PRODUCT;
        }
        return boxProduct;
    }

    /**
     * Chooses the model string by platform. For PT SWCO only ro.build.skymodel is used, with no
     * further fallback. For PT JD, channel 13007 gives "SWH3" and channel 13010 reads
     * ro.product.model. Every other case uses Build.MODEL.
     */
    public static String getBoxPlatform(Context context) {
        String pt = TvTencentSdk.getmInstance().getPT();
        String channelId = TvTencentSdk.getmInstance().getChannel();
        String skymodel = "";
        if ("SWCO".equalsIgnoreCase(pt)) {
            skymodel = getSysProValue("ro.build.skymodel", "");
        } else {
            if ("JD".equalsIgnoreCase(pt)) {
                if ("13007".equalsIgnoreCase(channelId)) {
                    skymodel = "SWH3";
                } else if ("13010".equalsIgnoreCase(channelId)) {
                    skymodel = getSysProValue("ro.product.model", "");
                }
            }
            // The Build.MODEL fallback covers every non-SWCO platform whose value is still empty,
            // including JD channel 13010 when ro.product.model is unset.
            if (TextUtils.isEmpty(skymodel)) {
                skymodel = android.os.Build.MODEL;
            }
        }
        return skymodel;
    }

    /**
     * Reads a system property through reflection on the hidden SystemProperties.get(String,
     * String); any exception returns defaultValue unchanged.
     */
    public static String getSysProValue(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class, String.class);
            // The Class object is passed as the receiver, which invoke ignores because the target
            // method is static.
            value = (String) (get.invoke(c, key, value));
        } catch (Exception e) {
            TVCommonLog.e(TAG, "getSysProValue Exception, ex: " + e.toString());
        }
        return value;
    }

    public static String getTvAppQUA(Context context, String pr, String versionCode, String versionName, boolean token, boolean isFullVersionName) {
        String qua = "";
        String versionBuild = "0";
        String cacheVerName = versionName;
        // A four-part name such as "5.2.0.1234" gives VN "5.2.0" and VN_BUILD "1234". With
        // isFullVersionName set, "5.2.0.12.3" gives VN_BUILD "12.3" instead of just "12". Names
        // with three parts or fewer keep VN_BUILD "0".
        String[] tmpVerName = cacheVerName.split("\\.");
        if (tmpVerName.length > 3) {
            versionBuild = tmpVerName[3];
            cacheVerName = tmpVerName[0] + "." + tmpVerName[1] + "." + tmpVerName[2];
            if (isFullVersionName) {
                versionBuild = "";
                for (int i = 3; i < tmpVerName.length; i++) {
                    versionBuild += tmpVerName[i];
                    if (i < tmpVerName.length - 1) {
                        versionBuild += ".";
                    }
                }
            }
        }
        String pt = TvTencentSdk.getmInstance().getPT();
        String chid = TvTencentSdk.getmInstance().getChannel();
        // Resolution is "width*height", for example "1920*1080", or empty without a context;
        // URLEncoder leaves '*' unchanged, so that example is appended as is.
        String rl = getScreenResolution(context);
        StringBuilder buffer = new StringBuilder();
        buffer.append("QV=1");
        // PR, PT and CHID are appended without encoding, while RL, VN and SV are encoded here.
        buffer.append("&PR=" + pr);
        buffer.append("&PT=" + pt);
        buffer.append("&CHID=" + chid);
        // fallback qua used when encoding fails
        qua = buffer.toString();
        try {
            rl = URLEncoder.encode(rl, "UTF-8");
            buffer.append("&RL=" + rl);
            cacheVerName = URLEncoder.encode(cacheVerName, "UTF-8");
            buffer.append("&VN=" + cacheVerName);
            buffer.append("&VN_CODE=" + versionCode);
            String sv = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
            buffer.append("&SV=" + sv);
            // DV, MD and BD come from getters that cache values already URL-encoded; MF is
            // Build.PRODUCT appended as read, and VN_CODE is the caller's string as given.
            buffer.append("&DV=" + getDevice());
            buffer.append("&VN_BUILD=" + versionBuild);
            buffer.append("&MD=" + getModel(context));
            buffer.append("&BD=" + getBoard(context));
            buffer.append("&MF=" + getBoxProduct());
            buffer.append("&TVKPlatform=" + TvTencentSdk.getmInstance().getPlatformId());
            // When token is set, the whole query string is encoded once more, so it can be carried
            // as a single parameter value.
            if (token) {
                qua = URLEncoder.encode(buffer.toString(), "UTF-8");
                TVCommonLog.i(TAG, "getTvAppQUA, encode qua: " + qua);
            } else {
                TVCommonLog.i(TAG, "getTvAppQUA, qua: " + buffer.toString());
                qua = buffer.toString();
            }
        } catch (UnsupportedEncodingException e) {
            TVCommonLog.e(TAG, "getTvAppQUA UnsupportedEncodingException, ex: " + e.toString());
            TVCommonLog.i(TAG, "qua: " + qua + ".");
        }
        return qua;
    }

    /*
     * 判断是否为腾讯的virtual rom
     */
    public static boolean isTencentVRom() {
        boolean isTencentVRom = false;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class, String.class);
            String tvrom = (String) (get.invoke(c, "ro.tencent.tvrom", "false"));
            if (tvrom != null && tvrom.equalsIgnoreCase("true")) {
                isTencentVRom = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTencentVRom;
    }

    /**
     * Unlike getSysProValue, a reflection failure returns the empty string rather than
     * defaultValue; for example, a failed call with default "d" returns "".
     */
    public static String getSystemStringValue(String key, String defaultValue) {
        String value = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getVRomType() {
        // The result is computed once per process. The vendor property checks run in a fixed
        // order, and the first non-empty property wins.
        if (mVRomType < 0) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getDeclaredMethod("get", String.class, String.class);
                // A failure at any step, including class lookup, jumps to the catch and then to
                // the fallback checks below.
                String value = (String) (get.invoke(c, "ro.build.TPV.BRAND", ""));
                if (!TextUtils.isEmpty(value)) {
                    mVRomType = VROM_TYPE_PHILIPS;
                    TVCommonLog.i(TAG, "### getVRomType, mVRomType=" + mVRomType);
                    return mVRomType;
                }
                value = (String) (get.invoke(c, "ro.sharp.modulename", ""));
                if (!TextUtils.isEmpty(value)) {
                    mVRomType = VROM_TYPE_SHARP;
                    TVCommonLog.i(TAG, "### getVRomType, mVRomType=" + mVRomType);
                    return mVRomType;
                }
                value = (String) (get.invoke(c, "ro.build.skytype", ""));
                if (!TextUtils.isEmpty(value)) {
                    mVRomType = VROM_TYPE_SKYWORTH_COOL;
                    TVCommonLog.i(TAG, "### getVRomType, mVRomType=" + mVRomType);
                    return mVRomType;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This branch is reached after any property check fails or all three are empty.
            // VROM_TYPE_KONKA and VROM_TYPE_TCL are never assigned here.
            if (isTencentVRom()) {
                mVRomType = VROM_TYPE_TENCENT;
            } else if ("ChangHong".equalsIgnoreCase(android.os.Build.DEVICE)) {
                mVRomType = VROM_TYPE_CHANGHONG;
            } else {
                mVRomType = VROM_TYPE_THIRD_PARTY;
            }
        }
        // This log line runs on every call, including calls that return the cached value.
        TVCommonLog.i(TAG, "### getVRomType, mVRomType=" + mVRomType);
        return mVRomType;
    }

    /**
     * Returns the vendor property tied to the given type, for VROM_TYPE_PHILIPS, VROM_TYPE_SHARP
     * or VROM_TYPE_SKYWORTH_COOL, and the empty string for every other type.
     */
    private static String getVRomIdentifier(Context context, int type) {
        String identifier = "";
        if (type == VROM_TYPE_PHILIPS) {
            identifier = getSystemStringValue("ktc.customer.tvid", "");
        } else if (type == VROM_TYPE_SHARP) {
            identifier = getSystemStringValue("ro.sharp.modulename", "");
        } else if (type == VROM_TYPE_SKYWORTH_COOL) {
            identifier = getSystemStringValue("ro.build.skytype", "");
        }
        // Also turns a null property result into the empty string, so callers only need an
        // emptiness check.
        if (TextUtils.isEmpty(identifier)) {
            identifier = "";
        }
        return identifier;
    }

    /**
     * Returns a board-like vendor string for VROM_TYPE_PHILIPS, VROM_TYPE_SKYWORTH_COOL or
     * VROM_TYPE_CHANGHONG, and the empty string for any other type.
     */
    private static String getVRomModel(Context context, int type) {
        String model = "";
        if (type == VROM_TYPE_PHILIPS) {
            // For VROM_TYPE_PHILIPS, ro.product.model is read only when ktc.customer.tvid is
            // non-empty, the same property getVRomIdentifier returns for that type.
            String value = getSystemStringValue("ktc.customer.tvid", "");
            if (!TextUtils.isEmpty(value)) {
                model = getSystemStringValue("ro.product.model", "");
            }
        } else if (type == VROM_TYPE_SKYWORTH_COOL) {
            model = getSystemStringValue("ro.build.skymodel", "");
        } else if (type == VROM_TYPE_CHANGHONG) {
            model = getSystemStringValue("ro.build.firmwaretag", "");
        }
        if (TextUtils.isEmpty(model)) {
            model = "";
        }
        return model;
    }

    public static String getDevice() {
        // The value is computed once and cached in encoded form; if encoding fails the field stays
        // empty and the next call retries.
        if (TextUtils.isEmpty(device)) {
            int type = getVRomType();
            // This branch only applies if mVRomType is set to VROM_TYPE_KONKA elsewhere, because
            // getVRomType never produces that value.
            if (type == VROM_TYPE_KONKA) {
                try {
                    device = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    device = URLEncoder.encode(android.os.Build.DEVICE, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return device;
    }

    public static String getModel(Context context) {
        if (TextUtils.isEmpty(model)) {
            int type = getVRomType();
            // Any type other than third-party may supply a vendor identifier. If it is empty,
            // Build.MODEL is used instead.
            if (type > 0 && context != null) {
                // For example, VROM_TYPE_SHARP with ro.sharp.modulename "LCD 60" caches "LCD+60",
                // because URLEncoder turns spaces into '+'.
                String value = getVRomIdentifier(context, type);
                if (!TextUtils.isEmpty(value)) {
                    model = value;
                    try {
                        model = URLEncoder.encode(model, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The encoded value is cached in the static field, so later calls return it
                    // without encoding again.
                    return model;
                }
            }
            try {
                model = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    public static String getBoard(Context context) {
        if (TextUtils.isEmpty(board)) {
            int type = getVRomType();
            // getVRomModel yields a value only for the Philips, Skyworth and ChangHong types; all
            // other types fall back to Build.BOARD.
            if (type > 0 && context != null) {
                // For example, VROM_TYPE_TENCENT or a VROM_TYPE_SKYWORTH_COOL device with an empty
                // ro.build.skymodel gets an empty value here and falls back to Build.BOARD.
                String value = getVRomModel(context, type);
                if (!TextUtils.isEmpty(value)) {
                    board = value;
                    try {
                        board = URLEncoder.encode(board, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return board;
                }
            }
            try {
                board = URLEncoder.encode(android.os.Build.BOARD, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return board;
    }

    public static String getScreenResolution(Context context) {
        if (context == null) {
            return "";
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Built as width, '*', height, such as "1280*720", in the current display metrics of the
        // given context.
        return "" + dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getCommonUrlSuffix() {
        // Produces "Q-UA=<qua>&guid=<guid>&licence=<licence>"; guid and licence are concatenated
        // as returned, with no encoding in this method.
        String qua = TvTencentSdk.getmInstance().getEncodeQua("");
        String urlSuffix = "Q-UA=" + qua;
        urlSuffix += ("&guid=" + TvTencentSdk.getmInstance().getGuid());
        urlSuffix += ("&licence=" + TvTencentSdk.getmInstance().getLicense());
        return urlSuffix;
    }

    public static int getScreenWidth() {
        Context mContext = TvTencentSdk.getmInstance().getContext();
        // These defaults are used without a context; note that the width default 1080 is smaller
        // than the height default 1920.
        int mScreenWidth = 1080;
        if (mContext != null) {
            mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        }
        return mScreenWidth;
    }

    public static int getScreenHeight() {
        Context mContext = TvTencentSdk.getmInstance().getContext();
        // Height default used when the SDK context is null.
        int mScreenHeight = 1920;
        if (mContext != null) {
            mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        }
        return mScreenHeight;
    }

    public static String getPackageName() {
        // The SDK's global context must be set on the first call; afterwards the cached name is
        // returned without touching it.
        if (TextUtils.isEmpty(packageName)) {
            packageName = TvTencentSdk.getmInstance().getContext().getPackageName();
        }
        return packageName;
    }

    public static String genMTAQUA(Context context, boolean token, String pr, boolean isSelf) {
        String genQua = "";
        String encodedQua = "";
        boolean needUpdateQua = false;
        // A null or empty pr is replaced by the SDK's PR before the cache key is built.
        if (TextUtils.isEmpty(pr)) {
            pr = TvTencentSdk.getmInstance().getPR();
        }
        // The cache key combines pr and isSelf, so the same pr with different flags yields
        // separate cached entries. The "self_" prefix keeps these keys apart from the "plugin_"
        // keys.
        String key = "self_" +
                pr.toLowerCase() + "_" + isSelf;
        if (quaCache != null && quaCache.containsKey(key)) {
            genQua = quaCache.get(key);
        } else {
            needUpdateQua = true;
            // The version comes from this app's own package, and isSelf is passed as
            // isFullVersionName. For example, "5.2.0.12.3" gives VN_BUILD "12.3" when isSelf is
            // true and "12" when it is false.
            int versionCode = MtaSdkUtils.getVersionCode(context);
            String versionName = MtaSdkUtils.getVersionName(context);
            genQua = getTvAppQUA(context, pr, "" + versionCode, versionName, false, isSelf);
            // Shell plugin version is appended as "&PluginInfo=<name>_<code>" and stored with the
            // rest in the cache.
            genQua = genQua + "&PluginInfo=" + PluginUtils.getShellVersName() + "_" + PluginUtils.getShellVersCode();
            if (null != quaCache) {
                quaCache.put(key, genQua);
            }
        }
        // 如果有smarket，更新QUA
        String smarket = KtcpMtaSdk.getValueFromSdk("SMARKET");
        // 如果有smarket，genQua中无smarket才追加，更新genQua和cache
        if ((!TextUtils.isEmpty(smarket)) && (!genQua.contains("SMARKET"))) {
            genQua = genQua + "&SMARKET=" + smarket;
            if (null != quaCache) {
                quaCache.put(key, genQua);
            }
            needUpdateQua = true;
        }
        // Only the returned copy is encoded; the cache keeps the plain form so repeated calls with
        // token false or true both start from it.
        if (token) {
            try {
                encodedQua = URLEncoder.encode(genQua, "UTF-8");
                genQua = encodedQua;
            } catch (UnsupportedEncodingException e) {
                TVCommonLog.e(TAG, "genMTAQUA UnsupportedEncodingException, ex: " + e.toString());
            }
        }
        // The QUA is logged only on a cache miss or when SMARKET was just added, which keeps
        // repeated calls quiet.
        if (needUpdateQua) {
            TVCommonLog.i(TAG, "genMTAQUA, key: " + key
                    + ", Qua: " + genQua);
        }
        return genQua;
    }

    public static String genSelfMtaQUA(Context context, boolean token, String pr) {
        // isSelf false shares the self_ key prefix with genMTAQUA but uses the _false suffix, so
        // VN_BUILD keeps only the fourth version part.
        return genMTAQUA(context, token, pr, false);
    }

    public static String getPluginQUA(Context context) {
        String qua = "";
        boolean needUpdateQua = false;
        String pr = TvTencentSdk.getmInstance().getPR();
        // The key depends only on the SDK's PR, which must be non-null here, so each PR has one
        // plugin QUA for the process lifetime.
        String key = "plugin_" + pr.toLowerCase();
        if (quaCache != null && quaCache.containsKey(key)) {
            qua = quaCache.get(key);
        } else {
            needUpdateQua = true;
            // Here VN and VN_CODE describe the shell plugin, and the app's own version goes into
            // AppInfo as "<name>_<code>", the reverse of genMTAQUA.
            int versionCode = PluginUtils.getShellVersCode();
            String versionName = PluginUtils.getShellVersName();
            qua = getTvAppQUA(context, pr, "" + versionCode, versionName, false, false);
            qua = qua + "&AppInfo=" + getVersionName(context) + "_" + getVersionCode(context);
            if (quaCache != null) {
                quaCache.put(key, qua);
            }
        }
        // The returned plugin QUA is always URL-encoded, unlike genMTAQUA, where encoding depends
        // on the token flag.
        try {
            qua = URLEncoder.encode(qua, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            TVCommonLog.e(TAG, "getPluginQUA UnsupportedEncodingException, ex: " + e.toString());
        }
        if (needUpdateQua) {
            TVCommonLog.i(TAG, "getPluginQUA, qua: " + qua);
        }
        return qua;
    }

    //region app_version
    public static String getVersionName(Context context) {
        String result = "";
        // A cached name short-circuits the lookup; on failure the context must still be non-null,
        // since it is used directly to reach PackageManager.
        if (!TextUtils.isEmpty(versionName)) {
            result = versionName;
        } else {
            try {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                result = packageInfo.versionName;
                versionName = result;
            } catch (Exception e) {
                TVCommonLog.e(TAG, "Exception: " + e);
                // The fallback is returned but not cached, so the next call retries the package
                // lookup.
                result = "0.0.0.0";
            }
        }
        return result;
    }

    public static int getVersionCode(Context context) {
        // A failed lookup returns 0 and leaves the cache empty, so the next call tries again.
        int result = 0;
        if (versionCode > 0) {
            result = versionCode;
        } else {
            try {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                result = packageInfo.versionCode;
                versionCode = result;
            } catch (Exception e) {
                TVCommonLog.e(TAG, "Exception: " + e);
            }
        }
        return result;
    }
    //endregion

    public static String getAndroidID(Context context) {
        // Returns the empty string for a null context or a caught failure; the settings provider
        // may also return null when no value is stored.
        String android_id = "";
        if (context != null) {
            try {
                // Reads the ANDROID_ID key through Settings.System.getString.
                android_id = Settings.System.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
                TVCommonLog.e(TAG, "### getAndroidID err: " + e.toString());
            }
        }
        return android_id;
    }

    public static boolean isWriteSetting(Context context) {
        // Starts as true, so any reflection failure below keeps the answer true.
        boolean isCanWrite = true;
        try {
            Class<?> c = Class.forName("android.provider.Settings$System");
            Method get = c.getDeclaredMethod("canWrite", Context.class);
            // Reflection is used so the call compiles on older APIs. Any failure, including the
            // method being absent, leaves the result true.
            isCanWrite = (boolean) get.invoke(c, context);
            TVCommonLog.d(TAG, "isWriteSetting, isCanWrite: " + isCanWrite);
        } catch (Exception e) {
            TVCommonLog.e(TAG, "isWriteSetting Exception, e: " + e.toString());
        }
        return isCanWrite;
    }

    public static boolean startWriteSettings(Context context) {
        boolean result = false;
        try {
            // The flag is persisted, so the settings screen is launched at most once per install.
            // After that the method always returns false.
            if ("true".equalsIgnoreCase(getStringForKey(context, "start_setting_flag", "false"))) {
                TVCommonLog.i(TAG, "### startWriteSettings has started return.");
                //for do not spam again after return
                return result;
            }
            // Opens the system write-settings screen for this package; FLAG_ACTIVITY_NEW_TASK lets
            // the start work from a non-Activity context.
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
            // The flag is saved only after startActivity returns, so an exception from the launch
            // leaves it unset and a later call tries again.
            setStringForKey(context, "start_setting_flag", "true");
            result = true;
        } catch (Exception e) {
            TVCommonLog.e(TAG, "startWriteSettings Exception, ex: " + e.toString());
        }
        return result;
    }

    public static String getStringForKey(Context ctx, String key, String defValue) {
        if (ctx == null) {
            ctx = TvTencentSdk.getmInstance().getContext();
        }
        if (ctx == null) {
            return defValue;
        }
        // Every preference helper falls back to the SDK's global context when given null, and
        // returns the default or does nothing if that context is also null.
        SharedPreferences prefs = CommonShellAPI.getSharedPreferencesCompatibly(ctx, MTA_PREF, 7);
        // Returns defValue when the key is absent.
        return prefs.getString(key, defValue);
    }

    public static void setStringForKey(Context ctx, String key, String value) {
        if (ctx == null) {
            ctx = TvTencentSdk.getmInstance().getContext();
        }
        if (ctx == null) {
            return;
        }
        SharedPreferences prefs = CommonShellAPI.getSharedPreferencesCompatibly(ctx, MTA_PREF, 7);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously and its boolean result is ignored.
        editor.commit();
    }

    public static int getIntForKey(Context ctx, String key, int defValue) {
        if (ctx == null) {
            ctx = TvTencentSdk.getmInstance().getContext();
        }
        if (ctx == null) {
            return defValue;
        }
        SharedPreferences prefs = CommonShellAPI.getSharedPreferencesCompatibly(ctx, MTA_PREF, 7);
        // getInt throws ClassCastException if the key was stored with a different type.
        return prefs.getInt(key, defValue);
    }

    public static void setIntForKey(Context ctx, String key, int value) {
        if (ctx == null) {
            ctx = TvTencentSdk.getmInstance().getContext();
        }
        if (ctx == null) {
            return;
        }
        SharedPreferences prefs = CommonShellAPI.getSharedPreferencesCompatibly(ctx, MTA_PREF, 7);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // The same synchronous commit as setStringForKey, with its result ignored.
        editor.commit();
    }

    public static boolean isNetworkConnect(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity service is assumed present; only the active network is inspected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            NetworkInfo.State state = ni.getState();
            // Only CONNECTED counts; CONNECTING, SUSPENDED or no active network all return false.
            if (state != null && state == NetworkInfo.State.CONNECTED) {
                TVCommonLog.i(TAG, "type: " + ni.getTypeName() + ", state: " + ni.getState());
                return true;
            }
        }
        return false;
    }

    public static Properties getCommon(Context context, String pt, String channelId, String pullFrom) {
        // The device fields are captured once on the first call and never refreshed. This includes
        // eth_mac, which may still be the placeholder if the background read has not yet finished.
        if (commonProperties == null) {
            // On this first call the context must be non-null, and pt and channelId must be
            // non-null, since Properties rejects null values.
            commonProperties = new Properties();
            String versionName = MtaSdkUtils.getVersionName(context);
            String packageName = context.getPackageName();
            commonProperties.put("apk_name", packageName);
            commonProperties.put("eth_mac", MtaSdkUtils.getEthMac(context));
            commonProperties.put("guid", KtcpMtaSdk.getBoxGuid(context));
            commonProperties.put("qua", MtaSdkUtils.genMTAQUA(context, false, "", true));
            commonProperties.put("time", "" + System.currentTimeMillis());
            commonProperties.put("wifi_mac", MtaSdkUtils.getWifiMacAddr(context));
            commonProperties.put("pt", pt);
            commonProperties.put("channel_id", channelId);
            commonProperties.put("version", versionName);
            commonProperties.put("version_code", MtaSdkUtils.getVersionCode(context));
            commonProperties.put("all_sdk_vers", KtcpMtaSdk.getVersInfo());
        }
        // The account fields, and pull_from below, are rewritten on every call to the same shared
        // Properties instance. Each caller therefore receives and mutates one common object.
        try {
            boolean useKtLogin = false;
            // The account database is consulted on every call, so switching login type is
            // reflected in the next report.
            String ktLogin = AccountDBHelper.getInstance().getKtLogin();
            if (!TextUtils.isEmpty(ktLogin)) {
                useKtLogin = true;
            }
            // A non-empty kt_login from the account database selects the SDK account; otherwise
            // the shell's play-account values are used.
            if (useKtLogin) {
                // 取kt_login
                commonProperties.setProperty("appid", TvTencentSdk.getmInstance().getAppid());
                commonProperties.setProperty("kt_login", ktLogin);
                commonProperties.setProperty("main_login", AccountDBHelper.getInstance().getMainLogin());
                commonProperties.setProperty("kt_license_account", AccountDBHelper.getInstance().getThirdAccountId());
                commonProperties.setProperty("kt_userid", AccountDBHelper.getInstance().getKtUserId());
                commonProperties.setProperty("openid", AccountDBHelper.getInstance().getOpenId());
                commonProperties.setProperty("access_token", AccountDBHelper.getInstance().getAccessToken());
                commonProperties.setProperty("vuserid", AccountDBHelper.getInstance().getVuserId());
                commonProperties.setProperty("vusession", AccountDBHelper.getInstance().getVusession());
            } else {
                //取main_login
                commonProperties.setProperty("appid", CommonShellAPI.getmInstance().getPlayQQAppId());
                commonProperties.setProperty("kt_login", CommonShellAPI.getmInstance().getPlayKtLogin());
                commonProperties.setProperty("main_login", CommonShellAPI.getmInstance().getPlayMainLogin());
                commonProperties.setProperty("kt_license_account", "");
                commonProperties.setProperty("kt_userid", "");
                commonProperties.setProperty("openid", CommonShellAPI.getmInstance().getPlayOpenId());
                commonProperties.setProperty("access_token", CommonShellAPI.getmInstance().getPlayAccessToken());
                commonProperties.setProperty("vuserid", CommonShellAPI.getmInstance().getPlayVuserid());
                commonProperties.setProperty("vusession", CommonShellAPI.getmInstance().getPlayVusession());
            }
            // license_user_id is set in both branches.
            commonProperties.setProperty("license_user_id", UniSDKShell.getLicenseUserId());
        } catch (NoClassDefFoundError e) {
            // Properties set before the missing class was hit keep this call's values, while later
            // ones keep what an earlier call wrote.
            TVCommonLog.e(TAG, "getCommon, ex: " + e.toString());
            //Shell暂无这个类
        }
        // pullFrom must be non-null, since Properties rejects null values.
        commonProperties.put("pull_from", pullFrom);
        return commonProperties;
    }

    /**
     * Builds one error report as Properties and sends it as the custom KV event
     * unisdk_error_feedback; a null context sends nothing.
     */
    public static void reportEagleEye(Context context, int level, String bizName, int biz_code, int line, String msg, String cid, String vid) {
        if (context == null) {
            return;
        }
        String versionName = MtaSdkUtils.getVersionName(context);
        String ip = IpUtils.getClientIp(context, false);
        String packageName = context.getPackageName();
        // For example, PT "X" and bizName "play" give sBiz "ktcp_video.X.play".
        String sBiz = "ktcp_video." + TvTencentSdk.getmInstance().getPT() + "." + bizName;
        String sOp = "";
        String srcFile = "";//文件路径，端上不需要传
        String func = versionName;//端上的版本号
        int srcLine = line;//错误码
        Properties prop = new Properties();
        prop.put("sBiz", sBiz);
        prop.put("sOp", sOp);
        prop.put("level", level + "");
        prop.put("iSta", biz_code + "");//错误类型号,一级错误类型码
        prop.put("srcfile", srcFile);
        prop.put("srcline", srcLine + "");//错误码，二级错误类型
        prop.put("func", func == null ? "" : func);//版本号
        // A null IP or package name is stored as the empty string.
        prop.put("sIp", ip == null ? "" : ip);
        prop.put("pname", packageName == null ? "" : packageName);
        StringBuilder builder = new StringBuilder();
        // errtype and errcode are appended with no '=' sign, so a biz_code of 3 produces
        // "errtype3". all_sdk_vers below follows the same pattern.
        builder.append("errtype" + biz_code);
        builder.append("&errcode" + line);
        //报文里自带guid和qua字段
        String platGuid = KtcpMtaSdk.getBoxGuid(context);
        builder.append("&guid=" + platGuid);
        String platQua = MtaSdkUtils.genMTAQUA(context, false, "", true);
        builder.append("&qua=" + platQua);
        builder.append("&cid=" + (cid == null ? "" : cid));
        builder.append("&vid=" + (vid == null ? "" : vid));
        //其他字段也加上
        builder.append("&matchId=");
        builder.append("&pid=");
        builder.append("&domain=");
        builder.append("&ip=");
        builder.append("&row=" + -1);
        builder.append("&box=" + -1);
        builder.append("&key=");
        builder.append("&all_sdk_vers" + KtcpMtaSdk.getVersInfo());
        builder.append("&des=" + (msg == null ? "" : msg));
        prop.put("errmsg", builder.toString());
        // guid and qua appear both inside errmsg and as their own properties; the second genMTAQUA
        // call is answered from quaCache.
        prop.put("guid", KtcpMtaSdk.getBoxGuid(context));
        prop.put("qua", MtaSdkUtils.genMTAQUA(context, false, "", true));
        prop.put("apk_name", packageName);
        // pull_from is fixed at the Integer 10000 rather than taken from a caller.
        prop.put("pull_from", 10000);
        // This may be the zero address on early calls, because getEthMac fills its cache in the
        // background.
        prop.put("eth_mac", MtaSdkUtils.getEthMac(context));
        TVCommonLog.i(TAG, "sBiz == " + sBiz + ", level == " + level + ", iSta == " + biz_code + ", errmsg == " + builder);
        StatService.trackCustomKVEvent(context, "unisdk_error_feedback", prop);
    }
}
