package com.app.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.lib.io.FileUtils;
import com.lib.service.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

/**
 * MAC addresses are cached in static strings. An empty string means "not found yet", so lookups
 * repeat until something non-empty is stored.
 */
public class AppNetUtil {
    /**
     * Holds the eth0 address once found, but getMacAddress(Context) may also store the wireless
     * address here.
     */
    private static String wiredMac;
    /**
     * Holds the wlan0 address, reset to "" whenever a lookup yields one of the all-zero forms.
     */
    private static String wirelessMac;
    private static String defaultMac;

    static {
        AppNetUtil.wiredMac = "";
        AppNetUtil.wirelessMac = "";
        // The placeholder WifiInfo reports when the real address is withheld. It triggers the
        // sysfs fallback.
        AppNetUtil.defaultMac = "02:00:00:00:00:00";
    }

    /**
     * "connectivity" is the value of Context.CONNECTIVITY_SERVICE. The result is true only when an
     * active network exists and reports isConnected; isNetworkAvailable checks isAvailable
     * instead.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while(interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while(addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if((address.isLoopbackAddress()) || !(address instanceof Inet4Address)) {
                        continue;
                    }

                    return address.getHostAddress().toString();
                }
            }
        }
        catch(Exception e) {
            Logger.getLogger().info("WifiPreference IpAdd", e.toString());
        }

        return "0.0.0.0";
    }

    public static String getWifiIpAddress(Context context) {
        int ipAddress = ((WifiManager)context.getSystemService("wifi")).getConnectionInfo().getIpAddress();
        // The Wi-Fi address is stored with its first octet in the lowest byte
        byte[] addressBytes = new byte[]{(byte)(ipAddress & 0xff), (byte)(ipAddress >> 8 & 0xff),
                (byte)(ipAddress >> 16 & 0xff), (byte)(ipAddress >> 24 & 0xff)};

        String hostAddress;
        try {
            hostAddress = InetAddress.getByAddress(addressBytes).getHostAddress();
        }
        catch(Exception e) {
            e.printStackTrace();
            // An empty result is also a cue for getIpAddress to fall back to interface
            // enumeration.
            hostAddress = "";
        }

        return hostAddress;
    }

    public static String getIpAddress(Context context) {
        NetworkInfo info = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
        String ip;
        if(info == null) {
            Logger.getLogger().debug("NetUtils", "info is null");
            ip = "0.0.0.0";
        }
        else {
            int type = info.getType();
            // 9 is ConnectivityManager.TYPE_ETHERNET and 1 is TYPE_WIFI.
            if(type == 9) {
                ip = AppNetUtil.getLocalIpAddress();
            }
            else if(type == 1) {
                ip = AppNetUtil.getWifiIpAddress(context);
                // Falls back to interface enumeration when WifiManager yields nothing usable.
                if(TextUtils.isEmpty(ip) || "0.0.0.0".equals(ip)) {
                    Logger.getLogger().debug("NetUtils", "get wifi net false , use get Local ip");
                    ip = AppNetUtil.getLocalIpAddress();
                }
            }
            else {
                ip = "0.0.0.0";
                Logger.getLogger().debug("NetUtils", new StringBuilder().append("UnKnow net type ").append(type).toString());
            }
        }

        return ip;
    }

    /**
     * Returns the cached eth0 address when it is non-empty, as uppercase colon-separated hex.
     * Otherwise it looks the address up again. The result stays "" when eth0 is absent, has no
     * hardware address or the lookup throws, so the next call retries.
     */
    public static String getWiredMacAddress() {
        if(TextUtils.isEmpty(AppNetUtil.wiredMac)) {
            try {
                if(Build.VERSION.SDK_INT < 9) {
                    // Before API 9 there is no getHardwareAddress. The sysfs text is cut to 17
                    // characters, the length of "XX:XX:XX:XX:XX:XX", which drops the trailing
                    // newline.
                    AppNetUtil.wiredMac = FileUtils.readTextFile("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
                }
                else {
                    // Collections.list copies the enumeration into a list so it can be walked with
                    // for-each.
                    for(NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        // Only the interface named eth0 is considered.
                        if(!(networkInterface.getName().equalsIgnoreCase("eth0"))) {
                            continue;
                        }

                        byte[] hardwareAddress = networkInterface.getHardwareAddress();
                        if(hardwareAddress == null) {
                            // Storing "" here keeps the cache open, so a later call tries again.
                            AppNetUtil.wiredMac = "";
                        }
                        else {
                            StringBuilder builder = new StringBuilder();
                            int length = hardwareAddress.length;
                            int i;
                            for(i = 0; i < length; ++i) {
                                // %02X on a Byte prints negative values as unsigned, so 0xAB gives
                                // "AB" rather than a sign-extended value.
                                builder.append(String.format("%02X:", new Object[]{Byte.valueOf(hardwareAddress[i])}));
                            }

                            if(builder.length() > 0) {
                                // Drops the colon left after the last byte, so {0x00, 0x1A} gives
                                // "00:1A".
                                builder.deleteCharAt(builder.length() - 1);
                            }

                            AppNetUtil.wiredMac = builder.toString();
                        }
                    }
                }
            }
            catch(Exception e) {
                Logger.getLogger().debug("NetUtils", new StringBuilder().append("getWiredMac IOException: ").append(e.toString()).toString());
            }
        }

        return AppNetUtil.wiredMac;
    }

    /**
     * Uses the same cache-and-retry pattern for wlan0. Before API 9 it reads WifiInfo, with a
     * sysfs fallback for the placeholder. Every return is uppercased.
     */
    public static String getWirelessMacAddress(Context context) {
        String mac;
        if(TextUtils.isEmpty(AppNetUtil.wirelessMac)) {
            try {
                if(Build.VERSION.SDK_INT < 9) {
                    WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
                    WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
                    AppNetUtil.wirelessMac = wifiInfo.getMacAddress();
                    // The placeholder triggers a read of the wlan0 address from sysfs.
                    if(AppNetUtil.defaultMac.equals(AppNetUtil.wirelessMac)) {
                        AppNetUtil.wirelessMac = FileUtils.readTextFile("/sys/class/net/wlan0/address").toUpperCase().substring(0, 17);
                    }

                    // WifiInfo.getMacAddress can return null, and the placeholder check skips
                    // null. Mapping null to "" here lets the all-zero comparisons below call
                    // equals safely.
                    if(AppNetUtil.wirelessMac == null) {
                        AppNetUtil.wirelessMac = "";
                    }
                }
                else {
                    for(NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        // Only wlan0 is used. Bytes are formatted as on the wired path, so {0x00,
                        // 0x1A, 0x2B, 0x3C, 0x4D, 0x5E} gives "00:1A:2B:3C:4D:5E".
                        if(!(networkInterface.getName().equalsIgnoreCase("wlan0"))) {
                            continue;
                        }

                        byte[] hardwareAddress = networkInterface.getHardwareAddress();
                        if(hardwareAddress == null) {
                            AppNetUtil.wirelessMac = "";
                        }
                        else {
                            StringBuilder builder = new StringBuilder();
                            int length = hardwareAddress.length;
                            int i;
                            for(i = 0; i < length; ++i) {
                                builder.append(String.format("%02X:", new Object[]{Byte.valueOf(hardwareAddress[i])}));
                            }

                            if(builder.length() > 0) {
                                builder.deleteCharAt(builder.length() - 1);
                            }

                            AppNetUtil.wirelessMac = builder.toString();
                        }
                    }
                }
            }
            catch(Exception e) {
                Logger.getLogger().debug("NetUtils", new StringBuilder().append("getWirelessMac->Exception: ").append(e.toString()).toString());
                // The reset keeps the field non-null for the all-zero checks below and lets the
                // next call retry.
                AppNetUtil.wirelessMac = "";
            }

            // All-zero forms count as no address. The cache is cleared so the next call looks
            // again.
            if((AppNetUtil.wirelessMac.equals("00:00:00:00:00:00")) || (AppNetUtil.wirelessMac.equals("0:0:0:0")) || (AppNetUtil.wirelessMac.equals("00.00.00.00.00.00")) || (AppNetUtil.wirelessMac.equals("0.0.0.0")) || (AppNetUtil.wirelessMac.equals("000000000000"))) {
                mac = "";
                AppNetUtil.wirelessMac = "";
            }
            else {
                mac = AppNetUtil.wirelessMac.toUpperCase();
            }
        }
        else {
            // Cached values are uppercased on every return.
            mac = AppNetUtil.wirelessMac.toUpperCase();
        }

        return mac;
    }

    /**
     * Prefers the wired address. The wireless fallback is written into the wired cache, so later
     * getWiredMacAddress calls return it too.
     */
    public static String getMacAddress(Context context) {
        // This call runs only to fill the wired cache. Its return value is ignored, and the field
        // is read directly below.
        AppNetUtil.getWiredMacAddress();
        if(TextUtils.isEmpty(AppNetUtil.wiredMac)) {
            // When the wireless lookup also returns "", the wired cache stays empty and both
            // lookups repeat on the next call.
            AppNetUtil.wiredMac = AppNetUtil.getWirelessMacAddress(context);
        }

        return AppNetUtil.wiredMac;
    }

    public static String getWifiSsid(Context context) {
        WifiInfo wifiInfo;
        // Starts as "" so an exception before any assignment still returns an empty SSID.
        String ssid = "";
        try {
            // Only an active Wi-Fi network (type 1) yields an SSID. Any other type gives "".
            if(AppNetUtil.getNetworkType(context) == 1) {
                WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
                if(wifiManager == null) {
                    wifiInfo = null;
                }
                else {
                    wifiInfo = wifiManager.getConnectionInfo();
                }

                if(wifiInfo == null) {
                    ssid = "";
                }
                else {
                    ssid = wifiInfo.getSSID();
                }

                // getSSID wraps UTF-8 names in quotes, so "\"Home\"" becomes "Home".
                if(ssid.startsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
            else {
                ssid = "";
            }
        }
        catch(Exception e) {
            // After an exception, the SSID read so far, usually "", is returned.
            e.printStackTrace();
        }

        return ssid;
    }

    /**
     * Runs getprop net.dns1 and then net.dns2. Each slot concatenates every output line, and a
     * slot stays "" when the property is unset. Any exec failure returns null instead of the
     * array.
     */
    public static String[] getDnsServers() {
        BufferedReader reader;
        String[] servers = new String[]{"", ""};
        int index = 1;
        while(index <= 2) {
            try {
                Process process = Runtime.getRuntime().exec(new StringBuilder().append("getprop ").append("net.dns").append(index).toString());
                InputStream inputStream = process.getInputStream();
                InputStreamReader streamReader = new InputStreamReader(inputStream);
                reader = new BufferedReader(streamReader);
                while(true) {
                    String line = reader.readLine();
                    if(line == null) {
                        break;
                    }

                    // Output lines are appended with no separator, so a value split over two lines
                    // comes back as one string.
                    servers[index - 1] = servers[index - 1] + line;
                }

                process.destroy();
                // The index advances only after a read succeeds. An IOException returns at once,
                // so the loop cannot repeat a failing slot forever.
                ++index;
            }
            catch(IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return servers;
    }

    public static String getGatewayAddress(Context context) {
        // The routing table is tried first. The network-type lookups run only when it yields
        // nothing.
        String gateway = AppNetUtil.getDefaultGateway();
        if(TextUtils.isEmpty(gateway)) {
            NetworkInfo info = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
            if(info == null) {
                Logger.getLogger().debug("NetUtils", "Network Info is null");
                return "0.0.0.0";
            }
            else if(info.getType() == 9) {
                Logger.getLogger().debug("NetUtils", "TYPE_ETHERNET");
                gateway = AppNetUtil.getGatewayFromProp();
            }
            else {
                Logger.getLogger().debug("NetUtils", "TYPE_OTHER");
                gateway = AppNetUtil.getGatewayFromDhcp(context);
            }
        }

        if(("eth0".equals(gateway)) || ("wlan0".equals(gateway)) || ("".equals(gateway))) {
            gateway = "0.0.0.0";
        }

        return gateway;
    }

    /**
     * Returns the ConnectivityManager type constant of the active network. getWifiSsid and
     * SystemInfo.getNetworkType both use it.
     */
    public static int getNetworkType(Context context) {
        // Stays -1 when there is no active network or it is not available.
        int type = -1;
        NetworkInfo info = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
        if(info != null) {
            if(info.isAvailable()) {
                type = info.getType();
            }
        }

        return type;
    }

    /**
     * Checks isAvailable rather than isConnected, so a network that is available but not yet
     * connected still counts.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
        return (info != null) && (info.isAvailable());
    }

    public static int getWifiRssi(Context context) {
        // Stays 0 when Wi-Fi is disabled or there is no connection info.
        int rssi = 0;
        WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
        if(wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo != null) {
                rssi = wifiInfo.getRssi();
            }
        }

        return rssi;
    }

    public static int getWifiSignalLevel(Context context) {
        // For example, -60 gives 1 and -75 gives 0.
        int rssi = AppNetUtil.getWifiRssi(context);
        // Above -50 dBm gives 2, -70 < rssi <= -50 gives 1, and -70 or below gives 0. A 0 from a
        // disabled radio falls in the top band.
        return rssi > -50 ? 2 : rssi <= -70 ? 0 : 1;
    }

    /**
     * Runs "ip route" and takes the first line starting with "default". It returns null when there
     * is no such line or the command fails.
     */
    private static String getDefaultGateway() {
        try {
            Process process = Runtime.getRuntime().exec("ip route");
            InputStream inputStream = process.getInputStream();
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(streamReader);
            while(true) {
                String line = reader.readLine();
                if(line == null) {
                    break;
                }

                if(!line.startsWith("default")) {
                    continue;
                }

                return line.split(" ")[2];
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Scans all properties and keeps the last line whose text contains both "gateway" and "eth".
     * Returns "" when none matches.
     */
    private static String getGatewayFromProp() {
        String gateway = "";
        String endKey = "gateway";
        String startKey = "eth";
        String key = "[";
        String endKey2 = "]";
        String replaceKey = "";
        String splitKey = ":";
        try {
            Process process = Runtime.getRuntime().exec("getprop ");
            InputStream inputStream = process.getInputStream();
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(streamReader);
            gateway = "";
            while(true) {
                String line = reader.readLine();
                if(line == null) {
                    break;
                }

                if(line.contains(endKey) && line.contains(startKey)) {
                    Logger.getLogger().info("NetUtils", line);
                    gateway = line.split(splitKey)[1].trim().replace(key, replaceKey).replace(endKey2, replaceKey);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return gateway;
    }

    /**
     * Formats DhcpInfo.gateway as dotted text. It gives "" when there is no WifiManager or no
     * DhcpInfo.
     */
    private static String getGatewayFromDhcp(Context context) {
        String gateway;
        WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
        if(wifiManager != null) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if(dhcpInfo == null) {
                gateway = "";
            }
            else {
                gateway = AppNetUtil.formatIp(dhcpInfo.gateway);
            }
        }
        else {
            gateway = "";
        }

        return gateway;
    }

    private static String formatIp(long ip) {
        // Each octet is masked to 0..255, so sign extension of a negative int does not matter.
        int[] octets = new int[]{(int)(ip >> 24 & 0xffL), (int)(ip >> 16 & 0xffL), (int)(ip >> 8 & 0xffL), (int)(ip & 0xffL)};
        return new StringBuilder().append(Integer.toString(octets[3])).append(".").append(Integer.toString(octets[2])).append(".").append(Integer.toString(octets[1])).append(".").append(Integer.toString(octets[0])).toString();
    }

    /**
     * Returns only the wired lookup, unlike the Context overload. The cache may still hold a
     * wireless address stored by an earlier getMacAddress(Context) call.
     */
    public static String getMacAddress() {
        return getWiredMacAddress();
    }

    public static String getMac() {
        return getWiredMacAddress();
    }

    public static String getWifiMac(Context context) {
        return getWirelessMacAddress(context);
    }

    public static String getWifiMacAddress(Context context) {
        return getWirelessMacAddress(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * The wired MAC address without colons, the box's id in reports.
     */
    public static String getDeviceId() {
        String mac = getWiredMacAddress();
        // For example, "00:1A:2B:3C:4D:5E" becomes "001A2B3C4D5E".
        return mac == null ? "" : mac.replace(":", "");
    }

    /**
     * The box's model, which tells the web page what kind of box it runs on.
     */
    public static String getBoxType(Context context) {
        // The model has its spaces already stripped by getModel.
        return SystemInfo.getModel();
    }
}
