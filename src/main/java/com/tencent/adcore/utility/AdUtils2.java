package com.tencent.adcore.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.adcore.service.AdConfigService;
import com.tencent.adcore.service.UserInfoService;
import com.tencent.adcore.strategy.AdStrategyManager;
import com.tencent.tads.service.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdUtils2
{
  public static Context appContext;
  public static int screenShortSide;
  public static int screenLongSide;
  public static float density;
  public static float xdpi;
  public static float ydpi;
  public static float densityDpi;
  private static final HashMap<String, Drawable> drawableCache = new HashMap();
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());
  // 0 = not yet resolved, 1 = enabled, -1 = disabled
  public static int th5Flag = 0;

  public static boolean isSdkSupported()
  {
    return (Build.VERSION.SDK_INT >= 11) && (com.tencent.tads.utility.TadsUtils.getAppVersionCode() >= 700);
  }

  public static void init(Context paramContext)
  {
    if ((paramContext == null) || (appContext != null))
      return;
    appContext = paramContext.getApplicationContext();
    WindowManager localWindowManager = (WindowManager)paramContext.getSystemService("window");
    Display localDisplay = localWindowManager.getDefaultDisplay();
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    localDisplay.getMetrics(localDisplayMetrics);
    Point localPoint = getScreenSize(localDisplay);
    int i;
    int j;
    if (localPoint != null)
    {
      i = localPoint.x;
      j = localPoint.y;
    }
    else
    {
      i = localDisplayMetrics.widthPixels;
      j = localDisplayMetrics.heightPixels;
      AdLog.info("AdCoreUtils", "getScreenSizeUsingMethod0:x[" + i + "]y[" + j + "]");
    }
    screenShortSide = Math.min(i, j);
    screenLongSide = Math.max(i, j);
    density = Math.round(100.0F * localDisplayMetrics.density) / 100.0F;
    densityDpi = localDisplayMetrics.densityDpi;
    xdpi = localDisplayMetrics.xdpi;
    ydpi = localDisplayMetrics.ydpi;
    AdLog.debug("AdCoreUtils", "initParams, sWidth: " + screenShortSide + ", sHeight: " + screenLongSide + ", sDensity: " + density + ", sDpi: " + densityDpi + ", sXDpi: " + xdpi + ", syDpi: " + ydpi);
  }

  public static String md5(String paramString)
  {
    String str1;
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
      localMessageDigest.reset();
      localMessageDigest.update(paramString.getBytes());
      str1 = bytesToHex(localMessageDigest.digest(), "");
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      AdLog.error("Md5 encode failed! " + localNoSuchAlgorithmException.getMessage());
      str1 = "error";
    }
    return str1;
  }

  public static String bytesToHex(byte[] paramArrayOfByte, String paramString)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    int i = paramArrayOfByte.length;
    for (int j = 0; j < i; j++)
    {
      byte b = paramArrayOfByte[j];
      if ((b & 0xFF) < 16)
        localStringBuilder.append("0" + Integer.toHexString(b & 0xFF)).append(paramString);
      else
        localStringBuilder.append(Integer.toHexString(b & 0xFF)).append(paramString);
    }
    return localStringBuilder.toString();
  }

  public static boolean isNumeric(String paramString)
  {
    boolean bool = false;
    if (paramString != null)
    {
      boolean equals = "".equals(paramString);
      bool = false;
      if (!equals)
        bool = Pattern.compile("[0-9]*").matcher(paramString).matches();
    }
    return bool;
  }

  public static String getStringPref(String paramString1, String paramString2)
  {
    return appContext.getSharedPreferences("ads.utility.Utils", 0).getString(paramString1, paramString2);
  }

  public static void setStringPref(String paramString1, String paramString2)
  {
    if (Build.VERSION.SDK_INT >= 9)
    {
      appContext.getSharedPreferences("ads.utility.Utils", 0).edit().putString(paramString1, paramString2).apply();
      return;
    }
    appContext.getSharedPreferences("ads.utility.Utils", 0).edit().putString(paramString1, paramString2).commit();
  }

  public static long getLongPref(String paramString, long paramLong)
  {
    return appContext.getSharedPreferences("ads.utility.Utils", 0).getLong(paramString, paramLong);
  }

  public static void setLongPref(String paramString, long paramLong)
  {
    if (Build.VERSION.SDK_INT >= 9)
    {
      appContext.getSharedPreferences("ads.utility.Utils", 0).edit().putLong(paramString, paramLong).apply();
      return;
    }
    appContext.getSharedPreferences("ads.utility.Utils", 0).edit().putLong(paramString, paramLong).commit();
  }

  public static String buildRequestParams(String paramString)
  {
    Map localMap = DeviceInfo.buildRequestParams();
    if (!TextUtils.isEmpty(paramString))
      localMap.put("requestid", paramString);
    return encryptQuery(localMap);
  }

  public static String encryptQuery(Map<String, String> paramMap)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    Iterator localIterator = paramMap.entrySet().iterator();
    while (localIterator.hasNext())
    {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      if (localEntry != null)
      {
        String str1 = "";
        try
        {
          if ((localEntry != null) && (!TextUtils.isEmpty((CharSequence)localEntry.getValue())))
            str1 = URLEncoder.encode((String)localEntry.getValue(), "UTF-8").replace("+", "%20");
        }
        catch (Exception localException)
        {
        }
        localStringBuilder.append((String)localEntry.getKey()).append("=").append(str1).append("&");
      }
    }
    if (localStringBuilder.length() > 0)
      localStringBuilder.deleteCharAt(-1 + localStringBuilder.length());
    String str2 = localStringBuilder.toString();
    String str3 = DesUtils.encryptToBase64(str2);
    AdLog.debug("AdCoreUtils", "getEncryptData before: " + str2 + "  result: " + str3);
    return str3;
  }

  public static String nullToEmpty(String paramString)
  {
    if (paramString == null)
      paramString = "";
    return paramString;
  }

  public static String generateUuid()
  {
    String str;
    try
    {
      str = UUID.randomUUID().toString();
    }
    catch (Throwable localThrowable)
    {
      str = System.currentTimeMillis() + "_" + DeviceInfo.getImei() + "_" + String.valueOf(Math.random());
    }
    return str;
  }

  public static InputStream stringToStream(String paramString)
    throws UnsupportedEncodingException
  {
    return new ByteArrayInputStream(paramString.getBytes("utf-8"));
  }

  public static boolean isEmptyCollection(Collection<?> paramCollection)
  {
    return (paramCollection == null) || (paramCollection.size() == 0);
  }

  public static boolean isEmptyMap(Map<?, ?> paramMap)
  {
    return (paramMap == null) || (paramMap.size() == 0);
  }

  public static boolean isEmptyArray(Object[] paramArrayOfObject)
  {
    return (paramArrayOfObject == null) || (paramArrayOfObject.length == 0);
  }

  /** A landing page link to an app package (.apk) is not loaded: the page shows its intercept view. */
  public static boolean isInterceptUrl(String url)
  {
    if (url == null)
      return false;
    String path = android.net.Uri.parse(url).getPath();
    return path != null && path.toLowerCase().endsWith(".apk");
  }

  public static boolean isHttpUrl(String paramString)
  {
    boolean bool = false;
    if (paramString != null)
    {
      String str = paramString.toLowerCase();
      if ((!str.startsWith("http://")) && (!str.startsWith("https://")))
        return bool;
      bool = true;
    }
    return bool;
  }

  public static boolean isExternalStorageMounted()
  {
    boolean bool = false;
    try
    {
      bool = "mounted".equals(Environment.getExternalStorageState());
    }
    catch (Exception localException)
    {
      AdLog.error(localException.getMessage());
    }
    return bool;
  }

  public static String getAdDirPath()
  {
    String str = null;
    if (appContext != null)
    {
      File localFile = appContext.getExternalFilesDir(null);
      if (localFile != null)
      {
        File localFile2 = new File(localFile, "ad");
        if ((!localFile2.exists()) && (!localFile2.mkdirs()))
          AdLog.debug("AdCoreUtils", "make dir failed:" + localFile2.getAbsolutePath());
        str = localFile2.getAbsolutePath() + File.separator;
      }
    }
    return str;
  }

  public static void deleteRecursively(File paramFile)
  {
    if ((paramFile == null) || (!paramFile.exists()))
      return;
    if (paramFile.isFile())
    {
      if (!paramFile.delete())
        AdLog.debug("AdCoreUtils", "delete file failed:" + paramFile.getAbsolutePath());
      return;
    }
    if (!paramFile.isDirectory())
      return;
    File[] arrayOfFile = paramFile.listFiles();
    if (!isEmptyArray(arrayOfFile))
      for (int i = 0; i < arrayOfFile.length; i++)
        deleteRecursively(arrayOfFile[i]);
    if (!paramFile.delete())
    {
      AdLog.debug("AdCoreUtils", "delete file failed:" + paramFile.getAbsolutePath());
      return;
    }
  }

  public static String getHashedDeviceId()
  {
    return md5(DeviceInfo.getDeviceIdentifiers().toString());
  }

  public static String getUrlParam(String paramString1, String paramString2)
  {
    String str = null;
    if ((TextUtils.isEmpty(paramString1)) || (TextUtils.isEmpty(paramString2)))
      return str;
    int i = paramString1.indexOf("?");
    if ((i >= 0) && (paramString1.length() > i))
      paramString1 = paramString1.substring(i + 1);
    String[] arrayOfString2 = paramString1.split("&");
    int j = arrayOfString2.length;
    for (int k = 0; k < j; k++)
    {
      String[] arrayOfString3 = arrayOfString2[k].split("=");
      if ((arrayOfString3.length == 2) && (arrayOfString3[0] != null) && (arrayOfString3[0].endsWith(paramString2)))
        return arrayOfString3[1];
    }
    return str;
  }

  public static boolean isAppInstalled(Context paramContext, String paramString)
  {
    boolean bool = false;
    try
    {
      PackageInfo localPackageInfo = paramContext.getPackageManager().getPackageInfo(paramString, 0);
      if (localPackageInfo != null)
        bool = true;
      else
        bool = false;
      if (bool)
        AdLog.verbose("AdCoreUtils", "packageName: " + localPackageInfo.packageName + ", versionCode: " + localPackageInfo.versionCode);
    }
    catch (Exception localException)
    {
      AdLog.verbose("AdCoreUtils", "" + localException);
    }
    return bool;
  }

  public static void launchApp(Context paramContext, String paramString)
  {
    try
    {
      AdLog.verbose("AdCoreUtils", "startApp");
      paramContext.startActivity(paramContext.getPackageManager().getLaunchIntentForPackage(paramString));
      return;
    }
    catch (Exception localException)
    {
      AdLog.verbose("AdCoreUtils", "" + localException);
    }
  }

  public static void saveLoginCookie(String paramString)
  {
    String str1 = "";
    String str2 = "";
    String str3 = "";
    String str4 = "";
    if (paramString != null)
    {
      String[] arrayOfString1 = paramString.split(";");
      int j = arrayOfString1.length;
      for (int k = 0; k < j; k++)
      {
        String[] arrayOfString3 = arrayOfString1[k].split("=");
        if ((arrayOfString3.length == 2) && (arrayOfString3[0] != null))
        {
          if (arrayOfString3[0].endsWith("skey"))
            str1 = arrayOfString3[1];
          else if (arrayOfString3[0].endsWith("openid"))
            str2 = arrayOfString3[1];
          else if (arrayOfString3[0].endsWith("oauth_consumer_key"))
            str3 = arrayOfString3[1];
          else if (arrayOfString3[0].endsWith("appid"))
            str4 = arrayOfString3[1];
        }
      }
    }
    UserInfoService.getInstance().setSkey(str1);
    UserInfoService.getInstance().setOpenid(str2);
    UserInfoService.getInstance().setOauthConsumerKey(str3);
    UserInfoService.getInstance().setAppid(str4);
  }

  public static String md5File(File paramFile)
  {
    if (!paramFile.isFile())
      return null;
    byte[] arrayOfByte = new byte[4096];
    FileInputStream localFileInputStream = null;
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
      localFileInputStream = new FileInputStream(paramFile);
      while (true)
      {
        int i = localFileInputStream.read(arrayOfByte, 0, 4096);
        if (i == -1)
          break;
        localMessageDigest.update(arrayOfByte, 0, i);
      }
      return bytesToHex(localMessageDigest.digest(), "");
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return null;
    }
    finally
    {
      if (localFileInputStream != null)
      {
        try
        {
          localFileInputStream.close();
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
        }
      }
    }
  }

  public static InputStream openHttpStream(String paramString)
  {
    try
    {
      HttpGet localHttpGet = new HttpGet(paramString);
      HttpResponse localHttpResponse = new DefaultHttpClient().execute(localHttpGet);
      if (localHttpResponse.getStatusLine().getStatusCode() == 200)
      {
        return localHttpResponse.getEntity().getContent();
      }
    }
    catch (Exception localException)
    {
    }
    return null;
  }

  public static File saveStreamToFile(InputStream paramInputStream, String paramString)
  {
    File localFile1 = null;
    if (TextUtils.isEmpty(paramString))
      return localFile1;
    File localFile2 = new File(paramString);
    FileOutputStream localFileOutputStream = null;
    try
    {
      localFileOutputStream = new FileOutputStream(localFile2);
      byte[] arrayOfByte = new byte[8192];
      while (true)
      {
        int i = paramInputStream.read(arrayOfByte, 0, 8192);
        if (i == -1)
          break;
        localFileOutputStream.write(arrayOfByte, 0, i);
      }
      localFileOutputStream.flush();
    }
    catch (Throwable localThrowable)
    {
      if (localFileOutputStream != null)
      {
        try
        {
          localFileOutputStream.close();
        }
        catch (Throwable localThrowable2)
        {
        }
      }
      return localFile1;
    }
    if (localFileOutputStream != null)
    {
      try
      {
        localFileOutputStream.close();
      }
      catch (Throwable localThrowable1)
      {
      }
    }
    localFile1 = localFile2;
    return localFile1;
  }

  public static Drawable loadDrawable(String paramString, float paramFloat)
  {
    return loadDrawableCached(paramString, paramFloat, true);
  }

  public static Drawable loadDrawableCached(String paramString, float paramFloat, boolean paramBoolean)
  {
    Drawable localDrawable = null;
    Context localContext = appContext;
    if ((localContext != null) && (!TextUtils.isEmpty(paramString)))
    {
      String str = paramString + paramFloat;
      if ((paramBoolean) && (drawableCache.containsKey(str)))
      {
        localDrawable = drawableCache.get(str);
      }
      else
      {
        Bitmap localBitmap1 = loadBitmapFromAssets(paramString);
        Bitmap localBitmap2;
        if ((paramFloat != 1.0F) && (localBitmap1 != null))
        {
          try
          {
            int i = (int)(paramFloat * localBitmap1.getHeight());
            localBitmap2 = Bitmap.createScaledBitmap(localBitmap1, (int)(paramFloat * localBitmap1.getWidth()), i, true);
            if (localBitmap2 != localBitmap1)
              localBitmap1.recycle();
            else
              localBitmap2 = localBitmap1;
          }
          catch (Exception localException)
          {
            AdLog.error(localException.getMessage());
            localBitmap2 = localBitmap1;
          }
          catch (OutOfMemoryError localOutOfMemoryError)
          {
            AdLog.error(localOutOfMemoryError.getMessage());
            localBitmap2 = localBitmap1;
          }
        }
        else
        {
          localBitmap2 = localBitmap1;
        }
        if (localBitmap2 != null)
        {
          localDrawable = new BitmapDrawable(localContext.getResources(), localBitmap2);
          if (paramBoolean)
            drawableCache.put(str, localDrawable);
        }
      }
    }
    return localDrawable;
  }

  public static Bitmap loadBitmapFromAssets(String paramString)
  {
    String str = AdConfigService.getInstance().getAssetPluginPath();
    AssetManager localAssetManager;
    if (str == null)
    {
      localAssetManager = appContext.getAssets();
    }
    else
    {
      localAssetManager = null;
      try
      {
        localAssetManager = AssetManager.class.newInstance();
        if (new File(str).exists())
          localAssetManager.getClass().getMethod("addAssetPath", new Class[] { String.class }).invoke(localAssetManager, new Object[] { str });
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    if (localAssetManager == null)
      return null;
    InputStream localInputStream = null;
    try
    {
      localInputStream = localAssetManager.open(paramString);
      return BitmapFactory.decodeStream(localInputStream);
    }
    catch (Exception localException)
    {
      AdLog.warn("AdCoreUtils", "bitmapFromAssets error." + localException.toString());
      return null;
    }
    finally
    {
      if (localInputStream != null)
      {
        try
        {
          localInputStream.close();
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
        }
      }
    }
  }

  public static boolean isUrlBlocked(String paramString)
  {
    boolean bool = false;
    if (TextUtils.isEmpty(paramString))
    {
      bool = true;
      return bool;
    }
    List localList = UserInfoService.getInstance().getUrlBlockList();
    boolean blockListInverted = UserInfoService.getInstance().isBlockListInverted();
    if ((localList == null) || (localList.size() == 0))
      return bool;
    Iterator localIterator = localList.iterator();
    if (localIterator == null)
      return bool;
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      if (!TextUtils.isEmpty(str))
        try
        {
          if (paramString.matches(str))
            return !blockListInverted;
        }
        catch (PatternSyntaxException localPatternSyntaxException)
        {
          localIterator.remove();
        }
    }
    return blockListInverted;
  }

  public static int dpToPx(int paramInt)
  {
    return dpFloatToPx(paramInt * 1.0F);
  }

  public static int dpFloatToPx(float paramFloat)
  {
    return (int)(paramFloat * density + 0.5F);
  }

  public static void unzip(String paramString, File paramFile)
    throws IOException
  {
    if ((!paramFile.exists()) && (!paramFile.mkdirs()))
      AdLog.debug("AdCoreUtils", "unzip folder create failed:" + paramFile.getAbsolutePath());
    ZipFile localZipFile = new ZipFile(paramString);
    Enumeration localEnumeration = localZipFile.entries();
    byte[] arrayOfByte = new byte[1024];
    while (true)
    {
      if (!localEnumeration.hasMoreElements())
      {
        IoUtils2.closeQuietly(localZipFile);
        return;
      }
      ZipEntry localZipEntry = (ZipEntry)localEnumeration.nextElement();
      ensureInsideDir(localZipFile, paramFile, new File(paramFile, localZipEntry.getName()));
      if (localZipEntry.isDirectory())
      {
        String str2 = paramFile + File.separator + localZipEntry.getName();
        String str3 = new String(str2.getBytes("8859_1"), "GB2312");
        File localFile = new File(str3);
        ensureInsideDir(localZipFile, paramFile, localFile);
        if (!localFile.mkdir())
          AdLog.debug("AdCoreUtils", "unzip folder create failed:" + localFile.getAbsolutePath());
      }
      else
      {
        File localEntryFile = resolveZipEntryFile(paramFile.getAbsolutePath(), localZipEntry.getName());
        ensureInsideDir(localZipFile, paramFile, localEntryFile);
        OutputStream localObject = new BufferedOutputStream(new FileOutputStream(localEntryFile));
        InputStream localInputStream2;
        try
        {
          localInputStream2 = localZipFile.getInputStream(localZipEntry);
        }
        catch (Exception localException1)
        {
          localObject.close();
          localZipFile.close();
          throw localException1;
        }
        BufferedInputStream localBufferedInputStream = new BufferedInputStream(localInputStream2);
        try
        {
          while (true)
          {
            int i = localBufferedInputStream.read(arrayOfByte, 0, 1024);
            if (i == -1)
              break;
            localObject.write(arrayOfByte, 0, i);
          }
        }
        catch (Exception localException2)
        {
          localZipFile.close();
          throw localException2;
        }
        finally
        {
          IoUtils2.closeQuietly((Closeable)localBufferedInputStream);
          IoUtils2.closeQuietly(localObject);
          localInputStream2.close();
        }
      }
    }
  }

  private static void ensureInsideDir(ZipFile paramZipFile, File paramDir, File paramTarget)
    throws IOException
  {
    String str1 = paramDir.getCanonicalPath();
    if (!str1.endsWith(File.separator))
      str1 = str1 + File.separator;
    String str2 = paramTarget.getCanonicalPath() + File.separator;
    if (!str2.startsWith(str1))
    {
      paramZipFile.close();
      throw new IOException("Zip entry outside target dir: " + paramTarget.getPath());
    }
  }

  public static File resolveZipEntryFile(String paramString1, String paramString2)
  {
    String[] arrayOfString = paramString2.split("/");
    int i = arrayOfString.length;
    File localFile1 = new File(paramString1);
    if (i > 1)
    {
      for (int j = 0; j < -1 + arrayOfString.length; j++)
      {
        String str2 = arrayOfString[j];
        try
        {
          str2 = new String(str2.getBytes("8859_1"), "GB2312");
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException2)
        {
        }
        localFile1 = new File(localFile1, str2);
      }
      if (!localFile1.exists())
        localFile1.mkdirs();
      String str1 = arrayOfString[(-1 + arrayOfString.length)];
      try
      {
        str1 = new String(str1.getBytes("8859_1"), "GB2312");
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException1)
      {
      }
      return new File(localFile1, str1);
    }
    if (arrayOfString.length == 1)
      localFile1 = new File(localFile1, arrayOfString[0]);
    return localFile1;
  }

  public static boolean isDecimal(String paramString)
  {
    return Pattern.compile("^[-\\+]?[.\\d]*$").matcher(paramString).matches();
  }

  public static Point getScreenSize(Display paramDisplay)
  {
    if ((Build.VERSION.SDK_INT >= 14) && (Build.VERSION.SDK_INT < 17))
    {
      try
      {
        int i = ((Integer)Display.class.getMethod("getRawWidth", new Class[0]).invoke(paramDisplay, new Object[0])).intValue();
        int j = ((Integer)Display.class.getMethod("getRawHeight", new Class[0]).invoke(paramDisplay, new Object[0])).intValue();
        AdLog.info("AdCoreUtils", "getScreenSizeUsingMethod1:x[" + i + "]y[" + j + "]");
        return new Point(i, j);
      }
      catch (Exception localException)
      {
      }
    }
    if (Build.VERSION.SDK_INT >= 17)
    {
      try
      {
        Point localPoint1 = new Point();
        paramDisplay.getRealSize(localPoint1);
        if (localPoint1 != null)
        {
          int k = localPoint1.x;
          int m = localPoint1.y;
          AdLog.info("AdCoreUtils", "getScreenSizeUsingMethod2:x[" + k + "]y[" + m + "]");
        }
        return localPoint1;
      }
      catch (Exception localException)
      {
      }
    }
    return null;
  }

  public static int scaleByWidth(int paramInt1, int paramInt2)
  {
    return (int)(paramInt2 * paramInt1 * 1.0F / 1080.0F);
  }

  public static int scale90(int paramInt)
  {
    return scaleByWidth(paramInt, 90);
  }

  public static int scale60(int paramInt)
  {
    return scaleByWidth(paramInt, 60);
  }

  public static boolean isFullScreenView(int paramInt1, int paramInt2)
  {
    boolean bool1 = false;
    int i = AdConfig.getInstance().getFullscreenDelta();
    int j = Math.min(paramInt1, paramInt2);
    int k = Math.max(paramInt1, paramInt2);
    AdLog.debug("AdCoreUtils", "checkFullScreenView: screenWidth[" + screenShortSide + "]screenHeight[" + screenLongSide + "]viewWidth[" + j + "]viewHeight[" + k + "]delta[" + i + "]");
    float f1 = i * 1.0F / 10000.0F;
    float f2 = 1.0F * Math.abs(screenShortSide - j) / screenShortSide;
    float f3 = 1.0F * Math.abs(screenLongSide - k) / screenLongSide;
    if ((f2 < f1) && (f3 < f1))
      bool1 = true;
    return bool1;
  }

  public static boolean isTh5Enabled()
  {
    boolean bool = true;
    if (th5Flag == 0)
      th5Flag = AdStrategyManager.getInstance().isFeatureAllowed(AdStrategyManager.Feature.TH5) ? 1 : -1;
    if (th5Flag <= 0)
      bool = false;
    return bool;
  }

  public static int parseIntOrDefault(String paramString, int paramInt)
  {
    if (!TextUtils.isEmpty(paramString))
    {
      try
      {
        paramInt = Integer.parseInt(paramString);
      }
      catch (Throwable localThrowable)
      {
      }
    }
    return paramInt;
  }

  public static final void showToast(String paramString)
  {
    if ((TextUtils.isEmpty(paramString)) || (appContext == null))
      return;
    TaskManager.postToMainThread(new ToastRunnable(paramString));
  }

  public static Bitmap scaleBitmap(Bitmap paramBitmap, float paramFloat)
  {
    Matrix localMatrix = new Matrix();
    localMatrix.postScale(paramFloat, paramFloat);
    Bitmap localBitmap = Bitmap.createBitmap(paramBitmap, 0, 0, paramBitmap.getWidth(), paramBitmap.getHeight(), localMatrix, true);
    if (localBitmap != paramBitmap)
      paramBitmap.recycle();
    return localBitmap;
  }

  public static void reportError(String paramString, Throwable paramThrowable)
  {
    System.err.println("TENCENT_AD_UNIGNOREABLE_LOG:" + paramString);
    if (paramThrowable != null)
      paramThrowable.printStackTrace();
    if (AdLog.checkEnabled())
      throw new RuntimeException("TENCENT_AD_UNIGNOREABLE_LOG:" + paramString);
  }
}
