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
import com.tencent.adcore.utility.AdUtils2;
import com.tencent.adcore.utility.DeviceInfo;
import com.tencent.adcore.utility.IoUtils2;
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

public class TadUtil extends AdUtils2
{
  private static String cachedId = null;
  private static String cachedUin = "";
  private static String cachedMid = null;
  
  public static void initCore(Context paramContext)
  {
    AdUtils2.init(paramContext);
  }
  
  public static String getAdTypeName(int paramInt)
  {
    switch (paramInt)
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
  
  public static String getCachedId()
  {
    cachedId = DeviceInfo.getNetworkType(appContext);
    return cachedId;
  }
  
  public static String getTimestamp()
  {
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
  
  public static Map<String, String> getCommonParams()
  {
    Map<String, String> localMap = new HashMap<String, String>();
    localMap.put("openudid", DeviceInfo.getOpenUdid());
    localMap.put("macaddress", DeviceInfo.getMacAddress());
    localMap.put("wifiName", DeviceInfo.getWifiName());
    localMap.put("routerMacAddress", DeviceInfo.getRouterMacAddress());
    localMap.put("hwmodel", DeviceInfo.getModel());
    localMap.put("hwmachine", DeviceInfo.getDevice());
    if (AdCoreSetting.getApp() == AdCoreSetting.APP.TV)
    {
      localMap.put("devid", DeviceInfo.getAndroidId());
      localMap.put("tvmark", DeviceInfo.getTvMark());
      if (!AdUtils2.isTh5Enabled())
        localMap.put("support_h5", "0");
    }
    localMap.put("timestamp", getTimestamp());
    localMap.put("osversion", DeviceInfo.getOsVersion());
    localMap.put("appname", DeviceInfo.getAppName());
    localMap.put("imei", DeviceInfo.getImei());
    localMap.put("resolution", DeviceInfo.getResolution());
    localMap.put("screenSize", DeviceInfo.getScreenSize());
    localMap.put("brands", DeviceInfo.getBrand());
    localMap.put("netstatus", DeviceInfo.getNetworkType(appContext));
    localMap.put("sdkversion", DeviceInfo.getSdkVersion());
    localMap.put("androidid", DeviceInfo.getAndroidId());
    localMap.put("mid", getMid());
    localMap.put("mobileNetworkCode", DeviceInfo.getMobileNetworkCode());
    localMap.put("chid", AdCoreSetting.channel);
    localMap.put("appversion", TadParam.setting);
    localMap.put("pf", DeviceInfo.getPlatform());
    if (!TextUtils.isEmpty(UserInfoService.getInstance().getQQ()))
      localMap.put("qq", UserInfoService.getInstance().getQQ());
    if (!TextUtils.isEmpty(UserInfoService.getInstance().getOpenId()))
      localMap.put("openid", UserInfoService.getInstance().getOpenId());
    if (!TextUtils.isEmpty(UserInfoService.getInstance().getOAuthConsumerKey()))
      localMap.put("oauth_consumer_key", UserInfoService.getInstance().getOAuthConsumerKey());
    if (!TextUtils.isEmpty(UserInfoService.getInstance().getAppId()))
      localMap.put("appid", UserInfoService.getInstance().getAppId());
    if (!TextUtils.isEmpty(AppAdConfig.getInstance().getAppChannel()))
      localMap.put("app_channel", AppAdConfig.getInstance().getAppChannel());
    if (!TextUtils.isEmpty(AppAdConfig.getInstance().getTvChid()))
      localMap.put("tvchid ", AppAdConfig.getInstance().getTvChid());
    return localMap;
  }
  
  public static String getQueryString()
  {
    return buildSignedQuery(null);
  }
  
  public static String buildSignedQuery(String paramString)
  {
    String str1 = "";
    Map localMap = getCommonParams();
    if (!TextUtils.isEmpty(paramString))
      localMap.put("requestid", paramString);
    Iterator localIterator = localMap.entrySet().iterator();
    while (localIterator.hasNext())
    {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      String str2 = (String)localEntry.getKey();
      String str3 = (String)localEntry.getValue();
      String str4 = "";
      if (str3 != null)
        try
        {
          str4 = URLEncoder.encode(str3, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException)
        {
          str4 = "";
        }
      str1 = str1 + str2 + "=" + str4 + "&";
    }
    if (str1.endsWith("&"))
      str1 = str1.substring(0, str1.length() - 1);
    return encryptParams(str1);
  }
  
  // Pads the query to a multiple of 8 with '&', DES-encrypts it, prefixes a version byte and Base64-encodes the result.
  private static String encryptParams(String paramString)
  {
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
        str = Base64.encodeToString(arrayOfByte1, 2);
      }
      return str;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return "";
  }
  
  public static String getFileMd5(File paramFile)
  {
    String str = null;
    if (paramFile.isFile())
    {
      byte[] arrayOfByte1 = new byte[1024];
      int i = 0;
      MessageDigest localMessageDigest = null;
      try
      {
        localMessageDigest = MessageDigest.getInstance("MD5");
        FileInputStream localFileInputStream = new FileInputStream(paramFile);
        while (true)
        {
          i = localFileInputStream.read(arrayOfByte1, 0, 1024);
          if (i == -1)
            break;
          localMessageDigest.update(arrayOfByte1, 0, i);
        }
        IoUtils2.closeQuietly((Closeable)localFileInputStream);
      }
      catch (Exception localException)
      {
        return str;
      }
      byte[] arrayOfByte2 = localMessageDigest.digest();
      str = bytesToHex(arrayOfByte2, "");
    }
    return str;
  }
  
  public static String getTodayDate()
  {
    SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    return localSimpleDateFormat.format(new Date());
  }
  
  public static long getTodayStartMillis()
  {
    Calendar localCalendar = Calendar.getInstance();
    localCalendar.set(11, 0);
    localCalendar.set(12, 0);
    localCalendar.set(13, 0);
    localCalendar.set(14, 0);
    return localCalendar.getTimeInMillis();
  }
  
  public static boolean isTvDevice()
  {
    return AdCoreSetting.getApp() == AdCoreSetting.APP.TV;
  }
  
  public static boolean isAdEnabled()
  {
    return AdCoreSetting.isEnabled();
  }
  
  public static boolean isFileExists(String paramString)
  {
    if (TextUtils.isEmpty(paramString))
      return false;
    File localFile = new File(paramString);
    return localFile.exists();
  }
  
  public static final boolean isEqualIgnoreCase(String paramString1, String paramString2)
  {
    if (paramString1 == null)
      return paramString2 == null;
    return paramString1.equalsIgnoreCase(paramString2);
  }
  
  public static long getAvailableSpace(File paramFile)
  {
    long l = -1L;
    if ((paramFile != null) && (paramFile.exists()))
    {
      try
      {
        StatFs localStatFs = new StatFs(paramFile.getPath());
        long blockSize = localStatFs.getBlockSize();
        l = localStatFs.getAvailableBlocks() * blockSize;
      }
      catch (Throwable localThrowable)
      {
      }
    }
    return l;
  }
  
  public static String getPlatform()
  {
    return DeviceInfo.getPlatform();
  }
  
  public static boolean isEqual(String paramString1, String paramString2)
  {
    if (paramString1 == null)
      return paramString2 == null;
    return paramString1.equals(paramString2);
  }
  
  public static boolean isHttpUrl2(String paramString)
  {
    if (paramString != null)
    {
      String str = paramString.toLowerCase();
      if ((str.startsWith("http://")) || (str.startsWith("https://")))
        return true;
    }
    return false;
  }
  
  public static String urlEncode(Object paramObject)
  {
    if (paramObject == null)
      return "";
    String localObject = paramObject.toString();
    if (TextUtils.isEmpty(localObject))
      return "";
    String str1 = "";
    try
    {
      str1 = URLEncoder.encode(localObject, "UTF-8").replace("+", "%20");
    }
    catch (Throwable localThrowable)
    {
    }
    return str1;
  }
  
  public static int parseIntOrDefault2(String paramString, int paramInt)
  {
    int i = paramInt;
    if (!TextUtils.isEmpty(paramString))
    {
      try
      {
        i = Integer.parseInt(paramString);
      }
      catch (Throwable localThrowable)
      {
      }
    }
    return i;
  }
  
  public static void removeFromParent(View paramView)
  {
    if ((paramView != null) && ((paramView.getParent() instanceof ViewGroup)))
      ((ViewGroup)paramView.getParent()).removeView(paramView);
  }
  
  // An empty white list allows every uri; otherwise the uri must start with one of the comma-separated prefixes.
  public static boolean canJumpToNativeApp(String paramString1, String paramString2)
  {
    boolean bool = false;
    AdLog.debug("TadUtil", "canJumpNativeApp, uri: " + paramString1);
    if (!TextUtils.isEmpty(paramString1))
    {
      AdLog.debug("TadUtil", "canJumpNativeApp, whiteListStr: " + paramString2);
      if (TextUtils.isEmpty(paramString2))
      {
        bool = true;
      }
      else
      {
        String[] arrayOfString = paramString2.split(",");
        if ((arrayOfString != null) && (arrayOfString.length >= 1))
        {
          for (int i = 0; i < arrayOfString.length; i++)
          {
            if (paramString1.startsWith(arrayOfString[i]))
              return true;
          }
          return bool;
        }
        bool = true;
      }
    }
    return bool;
  }
  
  public static void setContext(Context paramContext)
  {
    appContext = paramContext;
  }
  
  public static String joinStrings(String[] paramArrayOfString, String paramString)
  {
    if (!isEmptyArray(paramArrayOfString))
    {
      StringBuffer localStringBuffer = new StringBuffer();
      int i = paramArrayOfString.length;
      for (int j = 0; j < i; j++)
      {
        localStringBuffer.append(paramArrayOfString[j]);
        if (j != i - 1)
          localStringBuffer.append(paramString);
      }
      return localStringBuffer.toString();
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
          cachedMid = AppAdConfig.getInstance().getAdServiceHandler().fetchMid(appContext);
        }
        catch (Throwable localThrowable)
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
    String str = "";
    try
    {
      if ((appContext != null) && (isExternalStorageWritable()))
      {
        File localFile1 = appContext.getExternalFilesDir(null);
        if (localFile1 != null)
        {
          str = localFile1.getAbsoluteFile() + File.separator + "ad" + File.separator + "banner" + File.separator;
          File localFile2 = new File(str);
          if (!localFile2.exists())
            localFile2.mkdirs();
        }
      }
    }
    catch (Throwable localThrowable)
    {
    }
    return str;
  }
  
  public static boolean isExternalStorageWritable()
  {
    boolean bool = false;
    try
    {
      if ("mounted".equals(Environment.getExternalStorageState()))
      {
        File localFile = Environment.getExternalStorageDirectory();
        boolean bool2 = localFile.canWrite();
        if (bool2)
          bool = true;
      }
    }
    catch (Exception localException)
    {
      AdLog.error(localException.getMessage());
      return false;
    }
    return bool;
  }
}
