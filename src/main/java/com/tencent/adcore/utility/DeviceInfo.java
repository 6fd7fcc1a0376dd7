/*
 * Collects device, network, app and user properties for an Android process and assembles them into
 * flat string maps of request parameters. Most getters read a value once from Build, a system
 * service or a string preference through AdCoreUtils, keep it in a static field and return that
 * field on later calls. Failures are swallowed and turned into an empty string, null or a fixed
 * fallback. Many getters need AdCoreUtils.appContext set before their first call; several of them
 * cache an empty result when it is missing, and that result then stays for the life of the
 * process. buildRequestParams is the main path and calls nearly every getter in turn, while
 * getDeviceIdentifiers returns a three-key subset; IMEI, Android ID and MAC address are also
 * written to preferences so later runs can reuse them.
 */
package com.tencent.adcore.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.tads.main.AppAdConfig;
import com.tencent.tads.utility.TadUtil;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

/**
 * All members are static, so every cached field is shared by all callers in the process.
 */
public class DeviceInfo {

	/**
	 * Stays null if OpenUdid.getUdid throws, so the next getOpenUdid call tries again.
	 */
	private static String openUdid = null;
	
	private static String macAddress = null;

	/**
	 * Filled together with routerMacAddress by updateWifiInfo; the getters replace a null left
	 * after that call with "", which stops later automatic reads.
	 */
	private static String wifiName = null;

	private static String routerMacAddress = null;

	private static String device = null;

	private static String model = null;

	private static String osVersion = null;

	private static String brand = null;

	/**
	 * Null means not yet resolved, "" means resolved as unavailable, and any other value is
	 * returned only while AdCoreConfig.isImeiAllowed accepts it.
	 */
	private static String imei = null;

	private static String mobileNetworkCode = null;

	private static String resolution = null;

	private static String screenSize = null;

	/**
	 * Pattern "0.0" keeps one digit after the decimal point, so a diagonal of 5.507 is printed as
	 * "5.5".
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("0.0");

	/**
	 * Read once when the class is initialised.
	 */
	private static String sdkVersion = AdCoreSetting.sdkName;

	private static String androidId = null;

	/**
	 * Sent unchanged under the key "pf".
	 */
	private static String platform = "atv";

	private static String city;

	private static String street;

	private static String longitude;

	private static String latitude;

	private static String deviceDescription = null;
	
	private static String packageName;
	
	private static String tvMark = null;
	
	private static String board = null;

	// 缓存反射获取的方法
	private static Method systemPropertyGetter;
    
    /**
     * Not synchronized; concurrent first calls may each call OpenUdid.getUdid.
     */
    public static String getOpenUdid() {
    	try {
    		if (openUdid == null) {
				openUdid = OpenUdid.getUdid();
			}
    	} catch(Throwable t){
    	}
		return openUdid;
    }

	public static synchronized String getWifiName() {
		if (wifiName == null) {
			updateWifiInfo();
		}
		if (wifiName == null)
			wifiName = "";
		return wifiName;
	}

	/**
	 * 更新wifi信息
	 */
	public synchronized static void updateWifiInfo(){
		// Both Wi-Fi fields are overwritten whenever connection info can be read, so calling this
		// again refreshes them; without a context the old values stay.
		Context context = AdCoreUtils.appContext;
		if (context != null) {
			try {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager != null) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null) {

						wifiName = wifiInfo.getSSID();
						if (wifiName.startsWith("\"") && wifiName.endsWith("\"")) {//wifiname解码方式： 去除首位的双引号。

							// Strips one pair of surrounding quotes, so a quoted SSID such as
							// "HomeNet" is stored as HomeNet.
							wifiName = wifiName.substring(1, wifiName.length() - 1);
						}
						// The BSSID is stored in upper case so it matches the upper-case form used
						// for the device MAC address.
						routerMacAddress = wifiInfo.getBSSID();
						if (!TextUtils.isEmpty(routerMacAddress))
						{
							// 将路由器mac地址转成大写
							routerMacAddress = routerMacAddress.toUpperCase();
						}
					}
				}
			} catch (Throwable ex) {
			}
		}
	}

	public synchronized static String getRouterMacAddress() {
		if (routerMacAddress == null) {
			updateWifiInfo();
		}
		if (routerMacAddress == null)
			routerMacAddress = "";
		return routerMacAddress;
	}

	/**
	 * Reads the Build field only while the cache is null; on failure "" is cached and logged, so
	 * the read is not retried.
	 */
	public static String getDevice() {
		if (device == null) {
			try {
				device = Build.DEVICE;
			} catch (Throwable ex) {
				device = "";
				AdLog.error(ex.getMessage());
			}
		}
		return device;
	}

	public static String getModel() {
		if (model == null) {
			try {
				model = Build.MODEL;
			} catch (Throwable ex) {
				model = "";
				AdLog.error(ex.getMessage());
			}
		}
		return model;
	}

	/**
	 * Whole seconds, found by integer division of milliseconds; 1234567 ms gives "1234".
	 */
	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * Prefixes the release string, so release "9" gives "Android 9".
	 */
	public static String getOsVersion() {
		if (osVersion == null)
			osVersion = "Android " + Build.VERSION.RELEASE;
		return osVersion;
	}

	public static String getBrand() {
		if (brand == null) {
			try {
				brand = android.os.Build.BRAND;
			} catch (Throwable ex) {
				brand = "";
				AdLog.error(ex.getMessage());
			}
		}
		return brand;
	}

	/**
	 * Wi-Fi is checked first and wins when it is connected. Otherwise a connected or connecting
	 * mobile network is mapped by subtype: unknown gives "wwan" and any subtype not listed gives
	 * "3g". No context, no service, no connection or an exception all give "unavailable".
	 */
	public static String getNetworkType(Context context) {
		if (context != null) {
			try {
				ConnectivityManager conMan = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if(conMan != null) {
					NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (info != null
					&& info.getState() == NetworkInfo.State.CONNECTED)
						return "wifi";
					info = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (info != null && (info.isConnected() || info.isConnectedOrConnecting())) {
						switch (info.getSubtype()) {
							case TelephonyManager.NETWORK_TYPE_1xRTT:
							case TelephonyManager.NETWORK_TYPE_CDMA:
							case TelephonyManager.NETWORK_TYPE_EDGE:
							case TelephonyManager.NETWORK_TYPE_IDEN:
							case TelephonyManager.NETWORK_TYPE_GPRS:
								return "2g";
							case TelephonyManager.NETWORK_TYPE_UMTS:
							case TelephonyManager.NETWORK_TYPE_HSDPA:
							case TelephonyManager.NETWORK_TYPE_HSPA:
							case TelephonyManager.NETWORK_TYPE_HSUPA:
								return "3g";
							case TelephonyManager.NETWORK_TYPE_LTE:
								return "4g";
							case TelephonyManager.NETWORK_TYPE_UNKNOWN:
								return "wwan";
							default:
								return "3g";
						}
					}
				}
			} catch (Throwable ex) {
			}
		}
		return "unavailable";
	}

	/**
	 * Same as getNetworkType, except that "unavailable" is reported as "offline".
	 */
	public static String getNetworkTypeOrOffline(Context context) {
		String networkType = getNetworkType(context);
		if (networkType.equals("unavailable"))
		{
			networkType = "offline";
		}
		return networkType;
	}

	public static String getAppNameAndVersion() {
		return getAppName() + " " + getAppVersion();
	}

	public static String getAppName() {
		// Fixed label returned when the context is null or the label lookup fails.
		String name = "示例应用";
		try {
			Context context = AdCoreUtils.appContext;
			String packageName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			name = pm.getApplicationLabel(ai).toString();
		} catch (Throwable ex) {
		}
		return name;
	}

	public static String getAppVersion() {
		// Stays "" when the context is null or the package lookup fails.
		String version = "";
		try {
			Context context = AdCoreUtils.appContext;
			String packageName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			version = pi.versionName;
		} catch (Throwable ex) {
		}
		return version;
	}

	public synchronized static String getImei() {
        // 已有有效值或已确定为空时直接返回
        if (AdCoreConfig.getInstance().isImeiAllowed(imei) || "".equals(imei)) {
            return imei;
        }
		// A cached value that the allow check now rejects is discarded, so the lookup below runs
		// again.
		imei = null;
		try {
			// The persisted value is tried before the TelephonyManager, and only a value read
			// fresh from the TelephonyManager is written back to the "deviceId" preference.
			String cachedImei = AdCoreUtils.getStringPref("deviceId", null);
			if (AdCoreConfig.getInstance().isImeiAllowed(cachedImei)) {
				imei = cachedImei;
				return imei;
			}
			TelephonyManager telMngr = (TelephonyManager) AdCoreUtils.appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telMngr != null) {
				String temp = telMngr.getDeviceId();
				if (AdCoreConfig.getInstance().isImeiAllowed(temp)) {
					imei = temp;
					AdCoreUtils.setStringPref("deviceId", imei);
				}
			}
		} catch (Throwable ex) {
		}
		// Any failure ends as "", which the early return then keeps for the rest of the process.
		if (imei == null)
			imei = "";
		return imei;
	}

	/**
	 * Resolved only once per process: in airplane mode, or when the SIM is not ready, "" is cached
	 * and never re-read.
	 */
	public synchronized static String getMobileNetworkCode() {
		if (mobileNetworkCode == null) {
			try {
				Context context = AdCoreUtils.appContext;
				int airModeOn = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0);
				if (airModeOn != 1) {
					TelephonyManager telephoneyMngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if (telephoneyMngr != null && telephoneyMngr.getSimState() == TelephonyManager.SIM_STATE_READY) {
						mobileNetworkCode = telephoneyMngr.getSimOperator();
					}
				}
			} catch (Throwable ex) {
			}
			if (mobileNetworkCode == null) {
				mobileNetworkCode = "";
			}
		}
		return mobileNetworkCode;
	}

	/**
	 * Long side first whatever the orientation, so sides of 1920 and 1080 give "1920x1080".
	 */
	public static String getResolution() {
		if (resolution == null) {
			resolution = AdCoreUtils.screenLongSide + "x"
					+ AdCoreUtils.screenShortSide;
		}
		return resolution;
	}

	public static String getScreenSize() {
		if (screenSize == null) {
			// While densityDpi is 0 nothing is cached, so null is returned and the next call tries
			// again.
			if (AdCoreUtils.densityDpi != 0) {
				float w = AdCoreUtils.screenShortSide / AdCoreUtils.xdpi;
				float h = AdCoreUtils.screenLongSide / AdCoreUtils.ydpi;
				// The diagonal in inches; for example w 2.7 and h 4.8 give the square root of
				// 30.33, about 5.51, formatted as "5.5".
				double size = Math.sqrt(w * w + h * h);
				screenSize = decimalFormat.format(size);
			}
		}
		return screenSize;
	}

	public static String getSdkVersion() {
		return sdkVersion;
	}

	/**
	 * Follows the same rules as getImei: an allowed value or "" is returned at once, the
	 * "androidId" preference is tried next, then the Settings value, and only a fresh allowed
	 * value is persisted.
	 */
	public static String getAndroidId() {
        // 已有有效值或已确定为空时直接返回
        if (AdCoreConfig.getInstance().isAndroidIdAllowed(androidId) || "".equals(androidId)) {
            return androidId;
        }
		androidId = null;
		try {
			String cachedAndroidId = AdCoreUtils.getStringPref("androidId", null);
			if (AdCoreConfig.getInstance().isAndroidIdAllowed(cachedAndroidId)) {
				androidId = cachedAndroidId;
				return androidId;
			}
			
			String id = Settings.Secure.getString(AdCoreUtils.appContext
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (id != null) {
				// Locale.US keeps the lowercasing independent of the device language, so a cached
				// value and a fresh value compare the same.
				id = id.toLowerCase(Locale.US);
			}
			
			if (AdCoreConfig.getInstance().isAndroidIdAllowed(id)) {
				androidId = id;
				AdCoreUtils.setStringPref("androidId", androidId);
			}
		} catch (Throwable ex) {
		}
		if (androidId == null)
			androidId = "";
		return androidId;
	}

	/**
	 * Any extend-info value is turned into text with String.valueOf; "" is returned when it is
	 * absent or the config lookup throws.
	 */
	public static String getBucketId() {
		String bucketId = "";
		try {
			Object obj = com.tencent.adcore.service.AdConfigService.getInstance().getConfig().getExtendInfo("bucketId");
			if (obj != null) {
				bucketId = String.valueOf(obj);
			}
		} catch (Throwable t) {
		}
		return bucketId;
	}

	public static String getBuildVersion() {
		return "180309";
	}

	public static String getPlatform() {
		return platform;
	}

	public static String getCity() {
		return AdCoreUtils.nullToEmpty(city);
	}

	public static String getStreet() {
		return AdCoreUtils.nullToEmpty(street);
	}

	public static String getLongitude() {
		return AdCoreUtils.nullToEmpty(longitude);
	}

	public static String getLatitude() {
		return AdCoreUtils.nullToEmpty(latitude);
	}

    /**
     * Each put calls its getter at that moment, so the map's values are not checked here; a getter
     * that returns null, such as getScreenSize before screen metrics are known, puts null into the
     * map.
     */
    public static HashMap<String, String> buildRequestParams() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("openudid", getOpenUdid());
        map.put("macaddress", getMacAddress());
        map.put("wifiName", getWifiName());
        map.put("routerMacAddress", getRouterMacAddress());
        map.put("hwmodel", getDevice());
        map.put("hwmachine", getModel());
		// These keys are added only when the app type is TV.
		if (AdCoreSetting.getApp() == AdCoreSetting.APP.TV) {
			map.put("devid", getDeviceDescription());
			map.put("tvmark", getTvMark());
			if (!AdCoreUtils.isTh5Enabled()) {
				map.put("support_h5", "0"); // 本地未开启H5时告知服务端
			}
		}
        map.put("timestamp", getTimestamp());
        map.put("osversion", getOsVersion());
        map.put("netstatus", getNetworkType(AdCoreUtils.appContext));
        map.put("appname", getAppNameAndVersion());
        map.put("imei", getImei());
        map.put("mobileNetworkCode", getMobileNetworkCode());
        map.put("brands", getBrand());
        map.put("resolution", getResolution());
        map.put("screenSize", getScreenSize());
        map.put("sdkversion", getSdkVersion());
        map.put("androidid", getAndroidId());
		map.put("mid", com.tencent.adcore.service.UserInfoService.getInstance().getMid());
		map.put("omgid", com.tencent.adcore.service.UserInfoService.getInstance().getOmgid());
		map.put("bucketId", getBucketId());
		// User fields are added only when non-empty, so the server sees no key rather than an
		// empty value.
		if (!TextUtils.isEmpty(com.tencent.adcore.service.UserInfoService.getInstance().getQq())) {
			map.put("qq", com.tencent.adcore.service.UserInfoService.getInstance().getQq());
		}
		if (!TextUtils.isEmpty(com.tencent.adcore.service.UserInfoService.getInstance().getOpenId())) {
			map.put("openid", com.tencent.adcore.service.UserInfoService.getInstance().getOpenId());
		}
		if (!TextUtils.isEmpty(com.tencent.adcore.service.UserInfoService.getInstance().getOauthConsumerKey())) {
			map.put("oauth_consumer_key", com.tencent.adcore.service.UserInfoService.getInstance().getOauthConsumerKey());
		}
		if (!TextUtils.isEmpty(com.tencent.adcore.service.UserInfoService.getInstance().getAppId())) {
			map.put("appid", com.tencent.adcore.service.UserInfoService.getInstance().getAppId());
		}
		if (!TextUtils.isEmpty(AppAdConfig.getInstance().getAppChannel())) {
			map.put("app_channel", AppAdConfig.getInstance().getAppChannel());
		}
		if (!TextUtils.isEmpty(AppAdConfig.getInstance().getTvChid())) {
			map.put("tvchid ", AppAdConfig.getInstance().getTvChid());
		}
        // The numeric app id is sent as text under "chid".
        map.put("chid", String.valueOf(AdCoreSetting.getAppId()));
        map.put("appversion", getBuildVersion());
        map.put("pf", getPlatform());
		map.put("guid", com.tencent.adcore.service.UserInfoService.getInstance().getGuid());
        map.put("longitude", getLongitude());
        map.put("latitude", getLatitude());
        map.put("street", getStreet());
        map.put("city", getCity());
        return map;
    }

    /**
	 * wifi是否已连接
	 */
	
	public static boolean isWifiConnected() {
	        // True only when the Wi-Fi network is in the CONNECTED state; unlike getNetworkType's
	        // mobile check, a network that is still connecting does not count.
	        Context context = AdCoreUtils.appContext;
	        boolean isConnected = false;
	        if(context == null) {
	        	return (isConnected);
	        }
	        try {
	        	ConnectivityManager conMan = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
	        	 if(conMan != null) {
	 	            NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	 	            if (info != null) {
	 	            	isConnected = (info.getState() == NetworkInfo.State.CONNECTED);
	 	            }
	        	}
	        } catch (Throwable e) {
	        }
	        
	        return (isConnected);
	}
	 
	 /**
     * 当前网络是否为移动网络
     */	
    public static boolean isMobileConnected() {
            // Looks at the active network only, so it is false while Wi-Fi is the active link even
            // if mobile data is also up.
            boolean result = false;
            Context context = AdCoreUtils.appContext;
            if (context == null)
                    return false;
            ConnectivityManager cm = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null)
                    return false;
            try {
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if (info != null) {
                            result = (info.getType() == ConnectivityManager.TYPE_MOBILE);
                    }
            } catch (Throwable e) {
            }
            return result;
    }


	/**
	 * True only when an active network exists and is in the CONNECTED state; a null context or
	 * service gives false.
	 */
	public static boolean isNetworkConnected() {
    	Context context = AdCoreUtils.appContext;
    	boolean result = false;
    	try {
    		if (context != null) {
    			ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
    			if(cm == null) {
    				result = false;
    			}else {
					NetworkInfo info = cm.getActiveNetworkInfo();
					if (info != null) {
						if (info.getState() == NetworkInfo.State.CONNECTED) {
							result = true;
						}
					}
				}
			}
    	} catch (Throwable t) {
    	}
    	return result;
    }


    /**
     * Walks the interfaces in the order NetworkInterface reports them and returns the first
     * address that is neither loopback nor link-local, which may be IPv4 or IPv6. Returns null
     * when there is none or the walk throws.
     */
    public static String getIpAddress() {
        try {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                                .getNetworkInterfaces(); en != null && en.hasMoreElements();) {
                        NetworkInterface netInterface = en.nextElement();
                        for (Enumeration<InetAddress> ipAddr = netInterface
                                        .getInetAddresses(); ipAddr.hasMoreElements();) {
                                InetAddress inetAddress = ipAddr.nextElement();
                                // 返回第一个非回环、非链路本地的地址
                                if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                                        return inetAddress.getHostAddress();
                                }
                        }
                }
        } catch (Throwable e) {
                AdLog.error("WifiPreference IpAddress", e.toString());
        }
        return null;
    }
    
    /**
     * Uses the same cached getters as buildRequestParams, so the three values match what is sent
     * there.
     */
    public static HashMap<String, String> getDeviceIdentifiers() {
    	HashMap<String, String> map = new HashMap<String, String>();
    	map. put("imei", getImei());
    	map.put("macaddress", getMacAddress());
    	map.put("androidid", getAndroidId());
    	return map;
    }

	/**
	 * 获得app惟一标识: 包名 + 版本号
	 */
	public static String getAppUniqueKey()
	{
		// Package name "a.b" and version "1.0" give "a.b_1.0".
		return (getPackageNameValue() + "_" + getAppVersion());
	}
	
	/**
	 * 获得app包名
	 */
	public static String getPackageNameValue()
	{
		// With a null context "" is cached, and the name is then not read again.
		if (packageName == null)
		{
			try {
				Context context = AdCoreUtils.appContext;
				if (context != null)
				{
					packageName = context.getPackageName();
				}
			}catch(Throwable th)
			{
			}
		}
		if (packageName == null)
			packageName = "";
		return packageName;
	}

	/**
	 * 获得 ro.product.board
	 */
	public static String getBoard()
	{
		// On failure the method returns "" without caching it, so the next call reads Build.BOARD
		// again.
		String result = "";
		try {
			if (board == null)
			{
				board = android.os.Build.BOARD;
			}
			result = board;
		}catch(Throwable th)
		{
		}
		return result;
	}
	
	/**
	 * 获得设备描述信息(大写).ro.product.model + "_" + ro.product.device + "_" + ro.product.board
	 */
	public static String getDeviceDescription()
	{
		// Built once from the three getters and upper-cased; model "m1", device "d2" and board
		// "b3" give "M1_D2_B3".
		if (deviceDescription == null)
		{
			deviceDescription = (getModel() + "_" + getDevice() + "_" + getBoard()).toUpperCase();
		}
		return deviceDescription;
	}

	/**
	 * 获取上报给服务端的tv标识
	 */
	public static String getTvMark()
	{
		// Currently the same text as getDeviceDescription, cached on its own.
		if (tvMark == null)
		{
			tvMark = String.valueOf(getDeviceDescription());
		}
		return tvMark;
	}

    /**
     * The lookup order is the memory cache, then the "macAddress" preference, then WifiInfo, then
     * on API 23 and later the Wi-Fi network interface. The value is persisted in upper case only
     * when it is non-empty. An empty result stays in memory but is not persisted, and an exception
     * caches "".
     */
    public static String getMacAddress() {
    	if (macAddress != null)
    	{
    		return macAddress;
    	}
    	try {
			macAddress = AdCoreUtils.getStringPref("macAddress", null);
			if (macAddress != null)
			{
				return macAddress;
			}
	        WifiManager wifiManager = (WifiManager) AdCoreUtils.appContext.getSystemService(Context.WIFI_SERVICE);
	        if(wifiManager != null) {
	            WifiInfo info = wifiManager.getConnectionInfo();
	            if (info != null)
	            macAddress = info.getMacAddress();
	        }
	        // Both fixed all-zero-style strings are treated as "no address" and trigger the
	        // interface lookup.
	        if (TextUtils.isEmpty(macAddress) || "02:00:00:00:00:00".equals(macAddress) || "00:00:00:00:00:00".equals(macAddress)){
	        	if (Build.VERSION.SDK_INT >= 23) {
					macAddress = getMacAddressFromInterface();
				}
			}
	        if (!TextUtils.isEmpty(macAddress)){
				macAddress = macAddress.toUpperCase();
				AdCoreUtils.setStringPref("macAddress", macAddress);
			}
    	} catch(Throwable t) {
    		macAddress = "";
    	}
        return macAddress;
    }

	/**
	 * Formats the interface's hardware address as colon-separated hex pairs; a missing interface
	 * or a failure gives "".
	 */
	public static String getMacAddressFromInterface(){
		String macSerial = "";
		String wifiInterfaceName = getWifiInterfaceName();
		try {
			NetworkInterface nif = NetworkInterface.getByName(wifiInterfaceName);
			if (nif != null) {
				byte[] macBytes = nif.getHardwareAddress();
				StringBuffer buffer = new StringBuffer();
				int bytesLen = macBytes.length;
				String tmp;
				for (int i = 0; i < bytesLen; i++) {
					// 每个字节转成两位十六进制
					tmp =  Integer.toHexString(macBytes[i]&0xff);
					if(tmp.length() == 1){
						tmp = new StringBuilder(String.valueOf(0)).append(tmp).toString();
					}
					buffer.append(tmp);
					if (i != bytesLen - 1) {
						buffer.append(":");
					}
				}
				macSerial = buffer.toString();
				return macSerial.toUpperCase();
			}
		} catch (Throwable t){
		}

		return macSerial;
	}

	/**
	 * Reads the system property "wifi.interface" through reflection on
	 * android.os.SystemProperties, and falls back to "wlan0" if the property is unset or the
	 * reflection fails.
	 */
	private static String getWifiInterfaceName(){
		String wifiInterfaceName = "wlan0";
		try {
			if (systemPropertyGetter == null) {
				Class<?> spClazz = Class.forName("android.os.SystemProperties");
				systemPropertyGetter = spClazz.getMethod("get", String.class, String.class);
			}
			wifiInterfaceName = (String) systemPropertyGetter.invoke(null, "wifi.interface", "wlan0");
		} catch (Throwable e){
		}
		return wifiInterfaceName;
	}
}
