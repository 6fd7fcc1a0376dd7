/*
 * Static helpers for the ad SDK, built on AdCoreUtils. They map ad type codes to names, gather
 * device, user and app identifiers into a parameter map, and turn that map into an encrypted,
 * Base64-encoded query string. Other helpers cover file hashing and existence, dates, free
 * storage, URL encoding, integer parsing, detaching views, native-app jump checks and the external
 * banner cache directory. Several methods read appContext, which is inherited and assigned by
 * setContext, so a context must be supplied before those calls. getMid stores its first result in
 * a static field.
 */
package com.tencent.tads.utility;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.adcore.service.UserInfoService;
import com.tencent.adcore.utility.AdCoreSetting;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.DeviceInfo;
import com.tencent.adcore.utility.IoUtils;
import com.tencent.tads.main.AppAdConfig;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class TadUtil extends AdCoreUtils
{
  private static String cachedNetworkType = null;
  private static String cachedUin = "";
  /**
   * A null value means the mid has not been fetched yet. An empty string means there was no
   * context or the fetch threw, and getMid never retries in that case.
   */
  private static String cachedMid = null;
  
  public static void initCore(Context context)
  {
    AdCoreUtils.init(context);
  }
  
  /**
   * The codes are not contiguous. Any code not listed, such as 3 or 14, returns null.
   */
  public static String getAdTypeName(int adType)
  {
    switch (adType)
    {
    default: 
      return null;
    case 0: 
      return "splash";
    case 1: 
      return "stream";
    case 2: 
      return "pic";
    case 4: 
      return "focus";
    case 13: 
      return "tv_title";
    case 17: 
      return "tv_poster";
    case 16: 
      return "tv_banner";
    case 18: 
      return "tv_detail_banner";
    case 19: 
      return "tv_standby";
    case 23: 
      return "tv_exit";
    }
  }
  
  public static String getNetworkType()
  {
    // DeviceInfo is queried on every call, so a network change shows up at once. The field only
    // keeps the latest answer.
    cachedNetworkType = DeviceInfo.getNetworkType(appContext);
    return cachedNetworkType;
  }
  
  public static String getTimestamp()
  {
    // The result is whole seconds with the remainder dropped. For example, 5999 ms becomes "5".
    return String.valueOf(System.currentTimeMillis() / 1000L);
  }
  
  public static String getCachedUin()
  {
    cachedUin = UserInfoService.getInstance().getQQ();
    return cachedUin;
  }
  
  public static String getSdkVersion()
  {
    return DeviceInfo.getSdkVersion();
  }
  
  /**
   * Each call builds a new HashMap, so the order of keys in the built query is not fixed. User and
   * channel values are added only when non-empty, so missing data leaves the key out instead of
   * sending an empty value.
   */
  public static Map<String, String> getCommonParams()
  {
    Map<String, String> params = new HashMap<String, String>();
    params.put("openudid", DeviceInfo.getOpenUdid());
    params.put("macaddress", DeviceInfo.getMacAddress());
    params.put("wifiName", DeviceInfo.getWifiName());
    params.put("routerMacAddress", DeviceInfo.getRouterMacAddress());
    params.put("hwmodel", DeviceInfo.getModel());
    params.put("hwmachine", DeviceInfo.getDevice());
    // On TV the devid and tvmark keys are added. support_h5 is sent as "0" only when Th5 is
    // disabled; otherwise the key is absent.
    if (AdCoreSetting.getApp() == AdCoreSetting.APP.TV)
    {
      params.put("devid", DeviceInfo.getAndroidId());
      params.put("tvmark", DeviceInfo.getTvMark());
      if (!AdCoreUtils.isTh5Enabled())
        params.put("support_h5", "0");
    }
    // The timestamp is taken at call time, so two calls a second apart produce different queries.
    params.put("timestamp", getTimestamp());
    params.put("osversion", DeviceInfo.getOsVersion());
    params.put("appname", DeviceInfo.getAppName());
    params.put("imei", DeviceInfo.getImei());
    params.put("resolution", DeviceInfo.getResolution());
    params.put("screenSize", DeviceInfo.getScreenSize());
    params.put("brands", DeviceInfo.getBrand());
    params.put("netstatus", DeviceInfo.getNetworkType(appContext));
    params.put("sdkversion", DeviceInfo.getSdkVersion());
    params.put("androidid", DeviceInfo.getAndroidId());
    // On first use this may call the ad service handler. After that the stored value is reused.
    params.put("mid", getMid());
    params.put("mobileNetworkCode", DeviceInfo.getMobileNetworkCode());
    params.put("chid", AdCoreSetting.channel);
    params.put("appversion", TadParam.setting);
    params.put("pf", DeviceInfo.getPlatform());
    if (!TextUtils.isEmpty(UserInfoService.getInstance().getQQ()))
      params.put("qq", UserInfoService.getInstance().getQQ());
    if (!TextUtils.isEmpty(UserInfoService.getInstance().getOpenId()))
      params.put("openid", UserInfoService.getInstance().getOpenId());
    if (!TextUtils.isEmpty(UserInfoService.getInstance().getOAuthConsumerKey()))
      params.put("oauth_consumer_key", UserInfoService.getInstance().getOAuthConsumerKey());
    if (!TextUtils.isEmpty(UserInfoService.getInstance().getAppId()))
      params.put("appid", UserInfoService.getInstance().getAppId());
    if (!TextUtils.isEmpty(AppAdConfig.getInstance().getAppChannel()))
      params.put("app_channel", AppAdConfig.getInstance().getAppChannel());
    if (!TextUtils.isEmpty(AppAdConfig.getInstance().getTvChid()))
      params.put("tvchid ", AppAdConfig.getInstance().getTvChid());
    return params;
  }
  
  public static String getQueryString()
  {
    return buildSignedQuery(null);
  }
  
  /**
   * requestid is added only when requestId is non-empty. A null parameter value is sent as "key="
   * with nothing after the equals sign.
   */
  public static String buildSignedQuery(String requestId)
  {
    String query = "";
    Map params = getCommonParams();
    if (!TextUtils.isEmpty(requestId))
      params.put("requestid", requestId);
    Iterator iterator = params.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry entry = (Map.Entry)iterator.next();
      String key = (String)entry.getKey();
      String value = (String)entry.getValue();
      String encodedValue = "";
      if (value != null)
        try
        {
          // URLEncoder turns spaces into '+'. Replacing '+' with %20 gives percent-encoded spaces,
          // while a literal '+' was already encoded as %2B.
          encodedValue = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e)
        {
          encodedValue = "";
        }
      query = query + key + "=" + encodedValue + "&";
    }
    // For example, "a=1&b=2&" becomes "a=1&b=2". encryptParams may then append '&' again as
    // padding.
    if (query.endsWith("&"))
      query = query.substring(0, query.length() - 1);
    return encryptParams(query);
  }
  
  // Pads the query to a multiple of 8 with '&', DES-encrypts it, prefixes a version byte and Base64-encodes the result.
  private static String encryptParams(String paramString)
  {
    // A length of 13 gives 13 % 8 = 5, so i = 3 and three '&' are added, making 16. A length of 16
    // gives i = 8, so nothing is added.
    int i = 8 - paramString.length() % 8;
    if (i < 8)
      for (int k = 0; k < i; k++)
        paramString = paramString + "&";
    byte[] arrayOfByte = null;
    try
    {
      arrayOfByte = DesEncryptor.encrypt("PLACEHOLDER_DES_KEY", "12345678", paramString.getBytes());
      String str = "";
      if (arrayOfByte != null)
      {
        byte[] arrayOfByte1 = new byte[1 + arrayOfByte.length];
        arrayOfByte1[0] = 1;
        System.arraycopy(arrayOfByte, 0, arrayOfByte1, 1, arrayOfByte.length);
        // Flag 2 is Base64.NO_WRAP, so the output has no line breaks and can be used directly as a
        // parameter value.
        str = Base64.encodeToString(arrayOfByte1, 2);
      }
      return str;
    }
    catch (Exception localException)
    {
      // Any exception yields an empty string, the same result as a null encryption result.
      localException.printStackTrace();
    }
    return "";
  }
  
  /**
   * Returns null for a directory or a missing path, or if opening or reading throws. Otherwise the
   * file is read in 1024-byte chunks and the MD5 digest is returned as hex. An empty file still
   * gets the digest of zero bytes.
   */
  public static String getFileMd5(File file)
  {
    String md5 = null;
    if (file.isFile())
    {
      byte[] buffer = new byte[1024];
      int count = 0;
      MessageDigest digest = null;
      try
      {
        digest = MessageDigest.getInstance("MD5");
        FileInputStream input = new FileInputStream(file);
        while (true)
        {
          count = input.read(buffer, 0, 1024);
          if (count == -1)
            break;
          digest.update(buffer, 0, count);
        }
        IoUtils.closeQuietly((Closeable)input);
      }
      catch (Exception e)
      {
        return md5;
      }
      byte[] hash = digest.digest();
      md5 = bytesToHex(hash, "");
    }
    return md5;
  }
  
  public static String getTodayDate()
  {
    // The date is formatted in the default locale and time zone.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    return format.format(new Date());
  }
  
  public static long getTodayStartMillis()
  {
    // Clearing hour, minute, second and millisecond gives local midnight at the start of the
    // current day, in epoch milliseconds.
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTimeInMillis();
  }
  
  public static boolean isTvDevice()
  {
    return AdCoreSetting.getApp() == AdCoreSetting.APP.TV;
  }
  
  public static boolean isAdEnabled()
  {
    return AdCoreSetting.isEnabled();
  }
  
  public static boolean isFileExists(String path)
  {
    if (TextUtils.isEmpty(path))
      return false;
    File file = new File(path);
    return file.exists();
  }
  
  /**
   * Two nulls count as equal. A null paired with a non-null is unequal in either order, because
   * equalsIgnoreCase(null) returns false.
   */
  public static final boolean isEqualIgnoreCase(String a, String b)
  {
    if (a == null)
      return b == null;
    return a.equalsIgnoreCase(b);
  }
  
  public static long getAvailableSpace(File dir)
  {
    // A result of -1 means a null or missing directory, or a StatFs failure. A result of 0 means
    // the directory exists but has no free blocks.
    long availableBytes = -1L;
    if ((dir != null) && (dir.exists()))
    {
      try
      {
        StatFs statFs = new StatFs(dir.getPath());
        long blockSize = statFs.getBlockSize();
        // blockSize is a long, so the product is computed in long arithmetic. For example, 1000
        // blocks of 4096 bytes gives 4096000.
        availableBytes = statFs.getAvailableBlocks() * blockSize;
      }
      catch (Throwable t)
      {
      }
    }
    return availableBytes;
  }
  
  public static String getPlatform()
  {
    return DeviceInfo.getPlatform();
  }
  
  public static boolean isEqual(String a, String b)
  {
    if (a == null)
      return b == null;
    return a.equals(b);
  }
  
  public static boolean isHttpUrl2(String url)
  {
    if (url != null)
    {
      String lowerUrl = url.toLowerCase();
      if ((lowerUrl.startsWith("http://")) || (lowerUrl.startsWith("https://")))
        return true;
    }
    return false;
  }
  
  public static String urlEncode(Object value)
  {
    // A null value, an empty toString() and an encoding failure all return "".
    if (value == null)
      return "";
    String text = value.toString();
    if (TextUtils.isEmpty(text))
      return "";
    String encoded = "";
    try
    {
      encoded = URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }
    catch (Throwable t)
    {
    }
    return encoded;
  }
  
  public static int parseIntOrDefault2(String text, int defaultValue)
  {
    int value = defaultValue;
    // Text that is empty, non-numeric like "12a" or out of int range like "99999999999" leaves
    // defaultValue unchanged.
    if (!TextUtils.isEmpty(text))
    {
      try
      {
        value = Integer.parseInt(text);
      }
      catch (Throwable t)
      {
      }
    }
    return value;
  }
  
  public static void removeFromParent(View view)
  {
    // The view is removed only when its parent is a ViewGroup. A detached view or a null view is
    // left alone.
    if ((view != null) && ((view.getParent() instanceof ViewGroup)))
      ((ViewGroup)view.getParent()).removeView(view);
  }
  
  // An empty white list allows every uri; otherwise the uri must start with one of the comma-separated prefixes.
  public static boolean canJumpToNativeApp(String uri, String whiteList)
  {
    boolean canJump = false;
    AdLog.debug("TadUtil", "canJumpNativeApp, uri: " + uri);
    // An empty uri is always rejected, whatever the white list holds.
    if (!TextUtils.isEmpty(uri))
    {
      AdLog.debug("TadUtil", "canJumpNativeApp, whiteListStr: " + whiteList);
      if (TextUtils.isEmpty(whiteList))
      {
        canJump = true;
      }
      else
      {
        // A list of only commas, such as ",", splits to zero elements and falls through to allow.
        // An empty entry in the middle, as in "a,,b", matches every uri because startsWith("") is
        // true. Matching is case-sensitive.
        String[] prefixes = whiteList.split(",");
        if ((prefixes != null) && (prefixes.length >= 1))
        {
          for (int index = 0; index < prefixes.length; index++)
          {
            if (uri.startsWith(prefixes[index]))
              return true;
          }
          return canJump;
        }
        canJump = true;
      }
    }
    return canJump;
  }
  
  public static void setContext(Context context)
  {
    appContext = context;
  }
  
  /**
   * Returns null when isEmptyArray reports no elements. Otherwise the separator goes only between
   * elements: {"a","b","c"} with "," gives "a,b,c". A null element is appended as "null".
   */
  public static String joinStrings(String[] parts, String separator)
  {
    if (!isEmptyArray(parts))
    {
      StringBuffer buffer = new StringBuffer();
      int count = parts.length;
      for (int index = 0; index < count; index++)
      {
        buffer.append(parts[index]);
        if (index != count - 1)
          buffer.append(separator);
      }
      return buffer.toString();
    }
    return null;
  }
  
  public static String getMid()
  {
    if (cachedMid == null)
    {
      if (appContext != null)
      {
        try
        {
          // Any Throwable from the handler chain stores "" instead. That empty value sticks, as
          // does the one set when appContext is null, even if a context is supplied later.
          cachedMid = AppAdConfig.getInstance().getAdServiceHandler().fetchMid(appContext);
        }
        catch (Throwable t)
        {
          cachedMid = "";
        }
      }
      else
      {
        cachedMid = "";
      }
    }
    return cachedMid;
  }
  
  public static String getBannerCacheDir()
  {
    // Returns "" when there is no context, when external storage is not writable, when there is no
    // external files directory, or when anything throws.
    String path = "";
    try
    {
      if ((appContext != null) && (isExternalStorageWritable()))
      {
        File filesDir = appContext.getExternalFilesDir(null);
        if (filesDir != null)
        {
          // The path ends with a separator, giving <externalFilesDir>/ad/banner/, so callers can
          // append a file name directly.
          path = filesDir.getAbsoluteFile() + File.separator + "ad" + File.separator + "banner" + File.separator;
          File dir = new File(path);
          if (!dir.exists())
            dir.mkdirs();
        }
      }
    }
    catch (Throwable t)
    {
    }
    return path;
  }
  
  public static boolean isExternalStorageWritable()
  {
    boolean writable = false;
    try
    {
      // "mounted" is the value of Environment.MEDIA_MOUNTED. The storage root must also report
      // canWrite() for the result to be true.
      if ("mounted".equals(Environment.getExternalStorageState()))
      {
        File storageDir = Environment.getExternalStorageDirectory();
        boolean canWrite = storageDir.canWrite();
        if (canWrite)
          writable = true;
      }
    }
    catch (Exception e)
    {
      AdLog.error(e.getMessage());
      return false;
    }
    return writable;
  }
}
