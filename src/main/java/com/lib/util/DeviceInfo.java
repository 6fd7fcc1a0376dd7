/*
 * Collects, as static methods, the app-wide facts that other code asks for: account and device
 * ids, location codes, connection addresses, channel and version strings, plus a few small
 * helpers. Ids are read from persistent storage through StorageUtil. When the device id or user id
 * is empty, loadSdCardIds tries to recover both from a MDID_KIDS.txt file in a public storage
 * folder or from a system setting, writes them back, and the read is repeated. Location lookups
 * try the in-memory keyKeepAliveInfo entry first, then keyRawInfo, then the persisted lastAreaInfo
 * string or fixed defaults. getDeviceFingerprint calls methods on the stored context, so
 * setAppContext has to run before it.
 */
package com.lib.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.lib.baseView.notification.NotificationServiceImpl;
import com.lib.common.R;
import com.lib.app.model.AppConstants.LocationInfo;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceInfo
{
    /**
     * Application context shared by every context-dependent method here; it stays null until
     * setAppContext is called.
     */
    private static Context appContext;
    private static String dbUrlKey = "key_db_url";
    private static String dbChangeAction = "com.commonsdk.db.change";
    /**
     * The next four fields are lazily filled caches: once one holds a non-empty value, its getter
     * returns it without reading storage or resources again.
     */
    private static String channelNo;
    private static String serialNo;
    private static String serialWithVersion;
    private static String appVersion;
    private static String logTag = "CommonUtil";
    private static com.lib.service.EventListener eventListener;
    private static com.lib.service.NotificationService notificationService;

    public static Context getAppContext()
    {
        return appContext;
    }

    public static void setAppContext(Context appContext)
    {
        DeviceInfo.appContext = appContext;
    }

    /**
     * Builds the NotificationServiceImpl on first use; the second null check inside the class lock
     * keeps two racing threads from each creating one.
     */
    public static com.lib.service.NotificationService getNotificationService()
    {
        if (notificationService == null)
        {
            synchronized (DeviceInfo.class)
            {
                if (notificationService == null)
                    notificationService = new NotificationServiceImpl();
            }
        }
        return notificationService;
    }

    public static void setEventListener(com.lib.service.EventListener eventListener)
    {
        DeviceInfo.eventListener = eventListener;
    }

    public static com.lib.service.EventListener getEventListener()
    {
        return eventListener;
    }

    /**
     * Returns an empty string, not null, when no uuid has been stored under key_uuid.
     */
    public static String getUuid()
    {
        return (String) StorageUtil.getPersistent("key_uuid", "");
    }

    public static void setUuid(String uuid)
    {
        StorageUtil.putPersistent("key_uuid", uuid);
    }

    /**
     * 查看是否需要同步帐号
     * 
     * @return
     */
    public static boolean isLoginAccountSyncNeeded()
    {
        // With no logged-in account, syncing is always reported as needed; otherwise the persisted
        // flag decides, and it defaults to true when never written.
        boolean sync = true;
        if (!TextUtils.isEmpty(getLoginAccount()))
            sync = StorageUtil.getPersistent("login_account_need_sync", true);
        return sync;
    }

    /**
     * 特殊渠道
     * 
     * @return
     */
    public static boolean isSpecialChannel()
    {
        // True only when the risk area's levelCity is exactly "a"; a null levelCity gives false
        // because the literal is the receiver of equals.
        return "a".equals(AppShareManager.getInstance().getRiskArea().levelCity);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone, e.g. "2020-01-02 03:04:05". A fresh
     * formatter is made per call because SimpleDateFormat is not thread-safe. On any failure,
     * including null input, the trace is printed and null is returned.
     */
    public static Date parseDate(String time)
    {
        Date date = null;
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = sdf.parse(time);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * 获取帐号id
     * 
     * @return
     */
    public static String getAccountId()
    {
        // Falls back to the stored user id, which can trigger a read of external storage or system
        // settings through getStoredUserId.
        String accountId = getLoginAccount();
        if (TextUtils.isEmpty(accountId))
            accountId = getStoredUserId();
        return accountId;
    }

    /**
     * 获取帐号的用户token
     * 
     * @return
     */
    public static String getAccountToken()
    {
        // The account manager's access token wins; the persisted userToken is used only when that
        // is empty or null.
        String accountToken = getLoginToken();
        if (TextUtils.isEmpty(accountToken))
            accountToken = getStoredUserToken();
        return accountToken;
    }

    /**
     * 获得登录帐号
     * 
     * @return
     */
    public static String getLoginAccount()
    {
        return com.lib.account.AccountManager.getInstance().getLoginAccount();
    }

    /**
     * 获得登录帐号的token
     * 
     * @return
     */
    public static String getLoginToken()
    {
        return com.lib.account.AccountManager.getInstance().getAccessToken();
    }

    /**
     * 获取存储的用户id
     * 
     * @return
     */
    public static String getStoredUserId()
    {
        String userId = (String) StorageUtil.getPersistent("userId", "");
        // Only on an empty stored id is recovery attempted; loadSdCardIds writes userId itself, so
        // the value is read again from storage rather than returned by that call. If recovery
        // fails the result stays empty.
        if (TextUtils.isEmpty(userId) && loadSdCardIds())
            userId = (String) StorageUtil.getPersistent("userId", "");
        return userId;
    }

    public static Context getContext()
    {
        return getAppContext();
    }

    public static String getVersionName(Context context)
    {
        return getAppVersion(context);
    }

    public static String getAccessToken()
    {
        return getAccountToken();
    }

    public static String getToken()
    {
        return getAccountToken();
    }

    public static String getGuid()
    {
        return getTencentGuid();
    }

    /** The device's mac, the user id that rows saved without an account are kept under. */
    public static String getMacAddress()
    {
        return getWifiMac();
    }

    public static String getMacUserId()
    {
        return getMacAddress();
    }

    /** The area code of the located area, from the live location when there is one. */
    public static String getAreaCode()
    {
        // The keep-alive entry is used only when it has a non-empty area code; otherwise the raw
        // entry is taken as is, and an empty string is returned when neither entry exists.
        LocationInfo area = (LocationInfo) StorageUtil.getMemory("keyKeepAliveInfo");
        if (area == null || TextUtils.isEmpty(area.areaCode))
            area = (LocationInfo) StorageUtil.getMemory("keyRawInfo");
        return area == null ? "" : area.areaCode;
    }

    /** The user's ids as JSON: userId, accountId and deviceId. */
    public static String getUserInfo()
    {
        // Builds {"userId":…,"accountId":…,"deviceId":…}; both getUserId and getDeviceId can start
        // id recovery. If put throws, the error is logged and the keys added so far are still
        // returned.
        org.json.JSONObject info = new org.json.JSONObject();
        try
        {
            info.put("userId", getUserId());
            info.put("accountId", getAccountId());
            info.put("deviceId", getDeviceId());
        }
        catch (org.json.JSONException e)
        {
            Logger.getInstance().error(logTag, "getUserInfo: " + e);
        }
        return info.toString();
    }

    /** The user id callers ask for: the stored one. */
    public static String getUserId()
    {
        return getStoredUserId();
    }

    /**
     * 获取用户的token
     * 
     * @return
     */
    public static String getStoredUserToken()
    {
        String userToken = (String) StorageUtil.getPersistent("userToken", "");
        return userToken;
    }

    /**
     * 获取存储的腾讯GUID
     * 
     * @return
     */
    public static String getTencentGuid()
    {
        return (String) StorageUtil.getPersistent("key_tencent_guid", "");
    }

    /**
     * 生成的设备ID
     * 
     * @return
     */
    public static String getDeviceId()
    {
        // Same recovery pattern as getStoredUserId: a successful loadSdCardIds stores
        // key_device_id, so the value is re-read afterwards.
        String deviceId = (String) StorageUtil.getPersistent("key_device_id", "");
        if (TextUtils.isEmpty(deviceId) && loadSdCardIds())
            deviceId = (String) StorageUtil.getPersistent("key_device_id", "");
        return deviceId;
    }

    /**
     * 获得省份
     * 
     * @param includeLastArea
     *            是否包含之前地区
     * @return
     */
    public static String getProvince(boolean includeLastArea)
    {
        // Each field is chosen on its own, so the province can come from the keep-alive entry
        // while the city (in getCity) comes from the raw entry.
        String province = "";
        LocationInfo settingFlash = (LocationInfo) StorageUtil.getMemory("keyKeepAliveInfo");
        LocationInfo settingParsed = (LocationInfo) StorageUtil.getMemory("keyRawInfo");
        if (settingFlash != null && !TextUtils.isEmpty(settingFlash.province))
            province = settingFlash.province;
        else if (settingParsed != null && !TextUtils.isEmpty(settingParsed.province))
            province = settingParsed.province;

        if (TextUtils.isEmpty(province))
        {
            if (includeLastArea)
            {
                // lastAreaInfo is a dash-separated string; the getters here take index 0 as
                // province, 1 as city code, 2 as city, 3 as district code and 5 as street code.
                // For "P-C1-C-D" the province is "P".
                String lastArea = StorageUtil.getPersistent("lastAreaInfo", "");
                if (!TextUtils.isEmpty(lastArea))
                {
                    String[] area = lastArea.split("-");
                    if (area.length > 0)
                        province = area[0];
                }
            }
            else
            {
                // Without includeLastArea an empty located province is replaced by a fixed
                // default, while with it an empty or missing lastAreaInfo leaves the result empty.
                province = "\u5e7f\u4e1c";
            }
        }

        return province;
    }

    /**
     * 获得城市
     * 
     * @param includeLastArea
     *            是否包含之前地区
     * @return
     */
    public static String getCity(boolean includeLastArea)
    {
        String city = "";
        LocationInfo settingFlash = (LocationInfo) StorageUtil.getMemory("keyKeepAliveInfo");
        LocationInfo settingParsed = (LocationInfo) StorageUtil.getMemory("keyRawInfo");
        if (settingFlash != null && !TextUtils.isEmpty(settingFlash.city))
            city = settingFlash.city;
        else if (settingParsed != null && !TextUtils.isEmpty(settingParsed.city))
            city = settingParsed.city;

        if (TextUtils.isEmpty(city))
        {
            if (includeLastArea)
            {
                String lastArea = StorageUtil.getPersistent("lastAreaInfo", "");
                if (!TextUtils.isEmpty(lastArea))
                {
                    String[] area = lastArea.split("-");
                    // Needs at least three parts: "P-C1-C" gives "C", but "P-C1" leaves the city
                    // empty.
                    if (area.length > 2)
                        city = area[2];
                }
            }
            else
            {
                city = "\u5e7f\u5dde";
            }
        }

        return city;
    }

    /**
     * 获得城市代码
     * 
     * @param includeLastArea
     *            是否包含之前地区
     * @return
     */
    public static String getCityCode(boolean includeLastArea)
    {
        String code = "";
        LocationInfo settingFlash = (LocationInfo) StorageUtil.getMemory("keyKeepAliveInfo");
        LocationInfo settingParsed = (LocationInfo) StorageUtil.getMemory("keyRawInfo");
        if (settingFlash != null && !TextUtils.isEmpty(settingFlash.cityCode))
            code = settingFlash.cityCode;
        else if (settingParsed != null && !TextUtils.isEmpty(settingParsed.cityCode))
            code = settingParsed.cityCode;

        if (TextUtils.isEmpty(code))
        {
            if (includeLastArea)
            {
                String lastArea = StorageUtil.getPersistent("lastAreaInfo", "");
                if (!TextUtils.isEmpty(lastArea))
                {
                    String[] area = lastArea.split("-");
                    // Needs at least two parts, e.g. "P-C1" gives "C1".
                    if (area.length > 1)
                        code = area[1];
                }
            }
            else
            {
                // Fixed fallback code used when no located or remembered code is asked for.
                code = "28";
            }
        }

        return code;
    }

    /**
     * 获得区域代码
     * 
     * @param includeLastArea
     *            是否包含之前地区
     * @return
     */
    public static String getDistrictCode(boolean includeLastArea)
    {
        String code = "";
        LocationInfo settingFlash = (LocationInfo) StorageUtil.getMemory("keyKeepAliveInfo");
        LocationInfo settingParsed = (LocationInfo) StorageUtil.getMemory("keyRawInfo");
        // The district code is read from the areaCode field, the same one getAreaCode returns.
        if (settingFlash != null && !TextUtils.isEmpty(settingFlash.areaCode))
            code = settingFlash.areaCode;
        else if (settingParsed != null && !TextUtils.isEmpty(settingParsed.areaCode))
            code = settingParsed.areaCode;

        if (TextUtils.isEmpty(code))
        {
            if (includeLastArea)
            {
                String lastArea = StorageUtil.getPersistent("lastAreaInfo", "");
                if (!TextUtils.isEmpty(lastArea))
                {
                    String[] area = lastArea.split("-");
                    // Index 3 requires four parts: "P-C1-C-D" gives "D".
                    if (area.length > 3)
                        code = area[3];
                }
            }
            else
            {
                code = "2801";
            }
        }

        return code;
    }

    /**
     * 获得街道代码
     * 
     * @param includeLastArea
     *            是否包含之前地区
     * @return
     */
    public static String getStreetCode(boolean includeLastArea)
    {
        String code = "";
        LocationInfo settingFlash = (LocationInfo) StorageUtil.getMemory("keyKeepAliveInfo");
        LocationInfo settingParsed = (LocationInfo) StorageUtil.getMemory("keyRawInfo");
        // The street code comes from the townCode field of the location entries.
        if (settingFlash != null && !TextUtils.isEmpty(settingFlash.townCode))
            code = settingFlash.townCode;
        else if (settingParsed != null && !TextUtils.isEmpty(settingParsed.townCode))
            code = settingParsed.townCode;

        if (TextUtils.isEmpty(code))
        {
            if (includeLastArea)
            {
                String lastArea = StorageUtil.getPersistent("lastAreaInfo", "");
                if (!TextUtils.isEmpty(lastArea))
                {
                    String[] area = lastArea.split("-");
                    // Index 5 requires six parts: "P-C1-C-D-X-S" gives "S", and index 4 is not
                    // read by any getter here.
                    if (area.length > 5)
                        code = area[5];
                }
            }
            else
            {
                code = "280101";
            }
        }

        return code;
    }

    /**
     * 获取长连接ip
     * @param isFlash
     * @return
     */
    public static String getLongConnectionIpOf(boolean isFlash)
    {
        String ip = "";
        LocationInfo config = null;
        // Reads only the chosen entry, with no fallback to the other one or to storage; an absent
        // entry or empty sourceIp yields "".
        if (isFlash)
            config = (LocationInfo) StorageUtil.getMemory("keyKeepAliveInfo");
        else
            config = (LocationInfo) StorageUtil.getMemory("keyRawInfo");
        if (config != null && !TextUtils.isEmpty(config.sourceIp))
            ip = config.sourceIp;
        return ip;
    }

    /**
     * 获取长连接ip
     * 
     * @return
     */
    public static String getLongConnectionIpFromInfo()
    {
        String ip = "";
        LocationInfo config = (LocationInfo) StorageUtil.getMemory("keyKeepAliveInfo");
        // Unlike getLongConnectionIpOf, this falls back to the raw entry when the keep-alive one
        // lacks a sourceIp, but not to the persisted address.
        if (config == null || TextUtils.isEmpty(config.sourceIp))
            config = (LocationInfo) StorageUtil.getMemory("keyRawInfo");

        if (config != null && !TextUtils.isEmpty(config.sourceIp))
            ip = config.sourceIp;
        return ip;
    }

    /**
     * 获得长连接ip
     * 
     * @return
     */
    /**
     * The box's stream-push information for pages that ask for it. This box has no stream-push
     * service, so there is none: empty.
     */
    public static String getPushStreamInfo()
    {
        return "";
    }

    public static String getLongConnectionIp()
    {
        String ip = "";
        LocationInfo config = null;
        LocationInfo configFlash = (LocationInfo) StorageUtil.getMemory("keyKeepAliveInfo");
        LocationInfo configRaw = (LocationInfo) StorageUtil.getMemory("keyRawInfo");
        // The keep-alive entry is chosen only if it has a sourceIp; if the raw entry also has
        // none, the last persisted long-connection address is returned, which may itself be empty.
        if (configFlash != null && !TextUtils.isEmpty(configFlash.sourceIp))
            config = configFlash;
        else
            config = configRaw;

        if (config != null && !TextUtils.isEmpty(config.sourceIp))
            ip = config.sourceIp;

        if (TextUtils.isEmpty(ip))
            ip = StorageUtil.getPersistent("lastLongConnectionIP", "");

        return ip;
    }

    /**
     * 获取服务器地址
     * @param isFlash
     * @return
     */
    public static String getServerAddress(boolean isFlash)
    {
        String ip = "";
        LocationInfo config = null;

        // Returns the chosen entry's ispCode field, empty when the entry or field is missing;
        // there is no fallback between entries.
        if (isFlash)
            config = (LocationInfo) StorageUtil.getMemory("keyKeepAliveInfo");
        else
            config = (LocationInfo) StorageUtil.getMemory("keyRawInfo");

        if (config != null && !TextUtils.isEmpty(config.ispCode))
            ip = config.ispCode;
        return ip;
    }

    /**
     * 拼接imei、meid、androidId、品牌和型号
     * 
     * @return
     */
    private static String getDeviceFingerprint()
    {
        // Brand and model are URL-encoded so spaces or special characters do not break the
        // underscore-joined string.
        String androidId = Settings.Secure.getString(getAppContext().getContentResolver(), "android_id");
        String imei = com.app.tools.PhoneInfo.getImei();
        String meid = com.app.tools.PhoneInfo.getMeid(getAppContext());
        String modelBrand = URLEncoder.encode(com.app.tools.SystemInfo.getBrand());
        String deviceModel = URLEncoder.encode(com.app.tools.SystemInfo.getModel());

        // The four separators are always appended, so missing parts leave empty slots: with no
        // imei and meid the result looks like "__androidId_brand_model".
        StringBuffer buffer = new StringBuffer();
        if (hasNonZeroChars(imei))
            buffer.append(imei);
        buffer.append("_");
        if (hasNonZeroChars(meid))
            buffer.append(meid);
        buffer.append("_");
        if (hasNonZeroChars(androidId))
            buffer.append(androidId);
        buffer.append("_");
        if (hasNonZeroChars(modelBrand))
            buffer.append(modelBrand);
        buffer.append("_");
        if (hasNonZeroChars(deviceModel))
            buffer.append(deviceModel);

        return buffer.toString();
    }

    /**
     * 验证是否存在有效字符
     * 
     * @param value
     * @return
     */
    private static boolean hasNonZeroChars(String value)
    {
        boolean result = false;
        // A value counts only if it is non-empty, not "unknown", and has at least one character
        // other than '0': "000" gives false, "0a0" gives true.
        if (!TextUtils.isEmpty(value) && !value.equals("unknown"))
        {

            for (int i = 0; i < value.length(); ++i)
            {

                if ('0' != value.charAt(i))
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Unchecked cast: a wrong type is not caught here but surfaces as a ClassCastException where
     * the caller uses the result.
     */
    public static <T> T castTo(Object item)
    {
        return (T) item;
    }

    public static boolean isMainThread()
    {
        // Compares thread identity with the main looper's thread, so it is true only on the UI
        // thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static boolean containsString(String value, String... checks)
    {
        // TextUtils.equals treats two nulls as equal, so a null value matches a null entry; a null
        // array or no match gives false.
        boolean found = false;
        if (checks != null)
        {
            for (String item : checks)
            {
                found = TextUtils.equals(value, item);
                if (found)
                    break;
            }
        }
        return found;
    }

    public static String getChannelNo()
    {
        // Order of sources: the cached field, then the persisted commonChannelNo, then the
        // resource string, where the placeholder "channel_value" is mapped to "general".
        if (TextUtils.isEmpty(channelNo))
        {
            channelNo = (String) StorageUtil.getPersistent("commonChannelNo", "");
            if (TextUtils.isEmpty(channelNo))
            {
                channelNo = com.plugin.res.ResManager.getInstance().getString(R.string.common_channelNo);
                if ("channel_value".equals(channelNo))
                    channelNo = "general";
            }
        }

        return channelNo;
    }

    public static void setChannelNo(String value)
    {
        // Updating both the cache and storage keeps the next getChannelNo call and later app runs
        // in agreement.
        channelNo = value;
        StorageUtil.putPersistent("commonChannelNo", value);
    }

    public static String getSerialNo()
    {
        // The resource string is cached as read; if it is empty the resource is queried again on
        // the next call.
        if (TextUtils.isEmpty(serialNo))
            serialNo = com.plugin.res.ResManager.getInstance().getString(R.string.common_serialNo);
        return serialNo;
    }

    public static String getAppVersion(Context context)
    {
        if (TextUtils.isEmpty(appVersion))
        {
            // An empty version name is not cached, since the empty check makes the next call read
            // it again.
            appVersion = com.app.tools.SystemInfo.getVersionName(context);
            if (TextUtils.isEmpty(appVersion))
                appVersion = "";
            else
            {
                String[] item = appVersion.split("\\.");
                if (3 < item.length)
                    appVersion = String.format("%s.%s.%s", item[0], item[1], item[2]);
            }
        }
        return appVersion;
    }

    public static String getSerialWithVersion(Context context)
    {
        if (TextUtils.isEmpty(serialWithVersion))
        {
            String serialNo = getSerialNo();
            String version = com.app.tools.SystemInfo.getVersionName(context);
            serialWithVersion = serialNo + "_" + version;
        }
        return serialWithVersion;
    }

    public static String getWifiMac()
    {
        String value = com.app.tools.AppNetUtil.getWifiMac(getAppContext());
        // Colons are stripped, e.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; a null value is
        // passed through unchanged.
        return value == null ? value : value.replace(":", "");
    }

    public static String getImei()
    {
        String value = com.app.tools.PhoneInfo.getImei();
        return value == null ? value : value.replace(":", "");
    }

    public static String getMeid()
    {
        String value = com.app.tools.PhoneInfo.getMeid(getAppContext());
        return value == null ? value : value.replace(":", "");
    }

    public static Typeface createTypeface(int resId, String file)
    {
        // An empty file name returns null before the resource path is looked up.
        if (TextUtils.isEmpty(file)) return null; // no font file named: the view keeps its default typeface
        String resPath = com.plugin.res.ResManager.getInstance().getResPath(resId);
        // Asset-backed resources load the font by bare file name from the app assets; otherwise
        // the file name is appended directly to resPath, so no separator is added between them.
        if (resPath.startsWith("file:///android_asset/"))
            return Typeface.createFromAsset(getAppContext().getAssets(), file);
        else
            return Typeface.createFromFile(resPath + file);
    }

    public static void dispatchEvent(CommonEventTask event)
    {
        dispatchEvent(event, null);
    }

    public static void dispatchEvent(CommonEventTask event, EventParams.Feedback feedback)
    {
        // Wraps the single task in an array for RequestUtils; the one-argument overload passes a
        // null feedback.
        com.lib.request.RequestUtils.execute(feedback, new com.lib.trans.event.http.EventTask[]{event});
    }

    /**
     * Handler bound to the main looper, so messages and runnables posted through getMainHandler
     * run on the UI thread; both overrides only delegate to the base class.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper())
    {

        @Override
        public void handleMessage(final Message msg)
        {
            super.handleMessage(msg);
        }

        @Override
        public void dispatchMessage(final Message msg)
        {
            super.dispatchMessage(msg);
        }
    };

    public static Handler getMainHandler()
    {
        return mainHandler;
    }

    private static boolean readDeviceIdFile(File sdCardsFile)
    {
        String deviceInfo;
        FileInputStream fis = null;
        boolean findDeviceId = false;
        // A null folder means read the fallback string from the system setting instead of a file;
        // a failure there is logged and treated as empty.
        if (sdCardsFile == null)
        {
            try
            {
                deviceInfo = Settings.System.getString(getAppContext().getContentResolver(), "KidsMTVDeviceTag");
            }
            catch (Exception e)
            {
                deviceInfo = "";
                Logger.getInstance().log(logTag, "getSettingSystem error, exception: " + e.toString());
            }
        }
        else
        {
            try
            {
                String path = sdCardsFile.getPath() + "/" + "MDID_KIDS.txt";
                File file = new File(path);
                Logger.getInstance().log(logTag, "path: " + path);
                if (file.exists())
                {
                    fis = new FileInputStream(file);
                    // The buffer is sized from available() and filled by one read call; the bytes
                    // are decoded as UTF-8 text.
                    byte[] bytes = new byte[fis.available()];
                    fis.read(bytes);
                    deviceInfo = new String(bytes, "UTF-8");
                }
                else
                {
                    deviceInfo = "";
                }
            }
            catch (Exception e)
            {
                deviceInfo = "";
                Logger.getInstance().log(logTag, "get sd card info, Exception: " + e.toString());
            }
            catch (Error e)
            {
                deviceInfo = "";
                Logger.getInstance().log(logTag, "get sd card info, Error: " + e.toString());
            }
            finally
            {
                // The stream is closed whether or not reading succeeded; a close failure is only
                // logged.
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (Exception e)
                    {
                        Logger.getInstance().log(logTag, "get sd card info, close fis failed, exception: " + e.toString());
                    }
                }
            }
        }

        try
        {
            if (!TextUtils.isEmpty(deviceInfo))
            {
                // Content must be "deviceId;userId". "abc;def;ghi" stores abc and def and ignores
                // the rest, while "abc;" splits to one part, because trailing empty strings are
                // dropped, so nothing is stored.
                String[] items = deviceInfo.split(";");
                if (items.length >= 2)
                {
                    String deviceId = items[0];
                    String userId = items[1];
                    // Both ids are written to persistent storage here, which is what lets
                    // getDeviceId and getStoredUserId re-read them after recovery.
                    StorageUtil.putPersistent("key_device_id", deviceId);
                    StorageUtil.putPersistent("userId", userId);
                    Logger.getInstance().log(logTag, "Device id = " + deviceId + ", user id = " + userId);
                    findDeviceId = true;
                }
            }
            else
            {
                Logger.getInstance().log(logTag, "parse id, but device id is empty.");
            }
        }
        catch (Exception e)
        {
            Logger.getInstance().log(logTag, "parse id, Exception: " + e.toString());
        }
        return findDeviceId;
    }

    /**
     * 从外部存储公共目录下的MDID_KIDS.txt或系统设置读取id信息，格式：设备ID;用户ID
     */
    public static boolean loadSdCardIds()
    {
        boolean findDeviceId = false;
        // Search order: Documents, then DCIM, then Pictures, then the system setting, stopping at
        // the first source that yields both ids.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            File findFile = null;
            try
            {
                findFile = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS);
            }
            catch (Error e)
            {
                Logger.getInstance().log(logTag, "DIRECTORY_DOCUMENTS, error: " + e.toString());
            }
            // This first call is made even if the Documents folder could not be resolved; a null
            // folder makes it read the system setting.
            findDeviceId = readDeviceIdFile(findFile);
            // A later folder is tried when the previous one was null or yielded no ids; a folder
            // that fails to resolve is skipped.
            if (findFile == null || !findDeviceId)
            {
                try
                {
                    findFile = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
                }
                catch (Error e)
                {
                    findFile = null;
                    Logger.getInstance().log(logTag, "DIRECTORY_DCIM, error: " + e.toString());
                }
                if (findFile != null)
                    findDeviceId = readDeviceIdFile(findFile);
            }
            if (findFile == null || !findDeviceId)
            {
                try
                {
                    findFile = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
                }
                catch (Error e)
                {
                    findFile = null;
                    Logger.getInstance().log(logTag, "DIRECTORY_PICTURES, error: " + e.toString());
                }
                if (findFile != null)
                    findDeviceId = readDeviceIdFile(findFile);
            }

            // Last fallback after all three folders; it can repeat the system-setting read when
            // the first folder was null.
            if (!findDeviceId)
                findDeviceId = readDeviceIdFile(null);
        }
        else
        {
            Logger.getInstance().log(logTag, "parseSDCardIDInfo, sd card is not mounted.");

            // Without mounted external storage only the system setting is consulted.
            findDeviceId = readDeviceIdFile(null);
        }
        return findDeviceId;
    }
}
