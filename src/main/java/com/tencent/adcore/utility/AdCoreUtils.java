/*
 * Static toolkit used across the ad code. init captures the application context and screen metrics
 * once, and later helpers read those statics for preferences, asset drawables, dp and full-screen
 * math, and toasts. Other helpers build encrypted request parameters, hash strings and files, test
 * urls against a block list, parse cookies and query strings, fetch and save streams, and unpack
 * zip archives with a destination check per entry. Neither the public statics nor the drawable
 * cache are guarded by locks.
 */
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

public class AdCoreUtils
{
  /**
   * Null until init runs. The preference helpers dereference it directly, so they need init to
   * have run first.
   */
  public static Context appContext;
  /**
   * These hold the short and long screen edges in pixels regardless of orientation;
   * isFullScreenView compares views against them.
   */
  public static int screenShortSide;
  public static int screenLongSide;
  public static float density;
  public static float xdpi;
  public static float ydpi;
  public static float densityDpi;
  /**
   * Keys are the asset path with the scale appended, e.g. "a.png" with 1.5 gives "a.png1.5". No
   * code here removes entries.
   */
  private static final HashMap<String, Drawable> drawableCache = new HashMap();
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());
  // 0 = not yet resolved, 1 = enabled, -1 = disabled
  public static int th5Flag = 0;

  /**
   * Requires both the platform level and the host app's version code to reach their minimums.
   */
  public static boolean isSdkSupported()
  {
    return (Build.VERSION.SDK_INT >= 11) && (com.tencent.tads.utility.TadsUtils.getAppVersionCode() >= 700);
  }

  public static void init(Context context)
  {
    // Only the first call with a non-null context takes effect; later calls return at once, so the
    // metrics are never refreshed.
    if ((context == null) || (appContext != null))
      return;
    appContext = context.getApplicationContext();
    WindowManager windowManager = (WindowManager)context.getSystemService("window");
    Display display = windowManager.getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    // Prefers the raw display size and falls back to DisplayMetrics when getScreenSize returns
    // null.
    Point screenSize = getScreenSize(display);
    int width;
    int height;
    if (screenSize != null)
    {
      width = screenSize.x;
      height = screenSize.y;
    }
    else
    {
      width = metrics.widthPixels;
      height = metrics.heightPixels;
      AdLog.info("AdCoreUtils", "getScreenSizeUsingMethod0:x[" + width + "]y[" + height + "]");
    }
    // Taking min and max makes the values independent of orientation: 1080x1920 and 1920x1080 both
    // give 1080 and 1920.
    screenShortSide = Math.min(width, height);
    screenLongSide = Math.max(width, height);
    // Rounds density to two decimals, e.g. 2.625 gives 262.5, which rounds to 263, so the stored
    // density is 2.63.
    density = Math.round(100.0F * metrics.density) / 100.0F;
    densityDpi = metrics.densityDpi;
    xdpi = metrics.xdpi;
    ydpi = metrics.ydpi;
    AdLog.debug("AdCoreUtils", "initParams, sWidth: " + screenShortSide + ", sHeight: " + screenLongSide + ", sDensity: " + density + ", sDpi: " + densityDpi + ", sXDpi: " + xdpi + ", syDpi: " + ydpi);
  }

  /**
   * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex digits.
   * It returns the literal "error" if MD5 is unavailable, and a null text throws.
   */
  public static String md5(String text)
  {
    String hash;
    try
    {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.reset();
      digest.update(text.getBytes());
      hash = bytesToHex(digest.digest(), "");
    }
    catch (NoSuchAlgorithmException e)
    {
      AdLog.error("Md5 encode failed! " + e.getMessage());
      hash = "error";
    }
    return hash;
  }

  /**
   * Pads each byte to two lowercase hex digits and appends the separator after every byte,
   * including the last; e.g. {0x0A, 0xFF} with ":" gives "0a:ff:".
   */
  public static String bytesToHex(byte[] bytes, String separator)
  {
    StringBuilder builder = new StringBuilder();
    int count = bytes.length;
    for (int index = 0; index < count; index++)
    {
      byte b = bytes[index];
      // Masking with 0xFF turns negative bytes into 0..255 before they are compared and formatted.
      if ((b & 0xFF) < 16)
        builder.append("0" + Integer.toHexString(b & 0xFF)).append(separator);
      else
        builder.append(Integer.toHexString(b & 0xFF)).append(separator);
    }
    return builder.toString();
  }

  /**
   * Null and empty give false. Otherwise only ASCII digits pass, so "007" is true while "-1" and
   * "1.5" are false.
   */
  public static boolean isNumeric(String text)
  {
    boolean numeric = false;
    if (text != null)
    {
      boolean equals = "".equals(text);
      numeric = false;
      if (!equals)
        numeric = Pattern.compile("[0-9]*").matcher(text).matches();
    }
    return numeric;
  }

  /**
   * All preference helpers share one private preferences file and need appContext to be set
   * already.
   */
  public static String getStringPref(String key, String defaultValue)
  {
    return appContext.getSharedPreferences("ads.utility.Utils", 0).getString(key, defaultValue);
  }

  public static void setStringPref(String key, String value)
  {
    // Uses the asynchronous apply where the platform has it and falls back to the blocking commit
    // on older platforms.
    if (Build.VERSION.SDK_INT >= 9)
    {
      appContext.getSharedPreferences("ads.utility.Utils", 0).edit().putString(key, value).apply();
      return;
    }
    appContext.getSharedPreferences("ads.utility.Utils", 0).edit().putString(key, value).commit();
  }

  public static long getLongPref(String key, long defaultValue)
  {
    return appContext.getSharedPreferences("ads.utility.Utils", 0).getLong(key, defaultValue);
  }

  public static void setLongPref(String key, long value)
  {
    if (Build.VERSION.SDK_INT >= 9)
    {
      appContext.getSharedPreferences("ads.utility.Utils", 0).edit().putLong(key, value).apply();
      return;
    }
    appContext.getSharedPreferences("ads.utility.Utils", 0).edit().putLong(key, value).commit();
  }

  /**
   * Adds requestid only when it is non-empty, then hands the full device parameter map to
   * encryptQuery.
   */
  public static String buildRequestParams(String requestId)
  {
    Map params = DeviceInfo.buildRequestParams();
    if (!TextUtils.isEmpty(requestId))
      params.put("requestid", requestId);
    return encryptQuery(params);
  }

  /**
   * Joins key=value pairs with &, in the map's iteration order. Values are URL-encoded as UTF-8
   * with spaces written as %20 instead of +. An empty value or an encoding failure leaves the
   * value empty, but the key is still sent. The query is then passed to DesUtils and its Base64
   * result is returned.
   */
  public static String encryptQuery(Map<String, String> params)
  {
    StringBuilder builder = new StringBuilder();
    Iterator iterator = params.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry entry = (Map.Entry)iterator.next();
      if (entry != null)
      {
        String value = "";
        try
        {
          if ((entry != null) && (!TextUtils.isEmpty((CharSequence)entry.getValue())))
            value = URLEncoder.encode((String)entry.getValue(), "UTF-8").replace("+", "%20");
        }
        catch (Exception e)
        {
        }
        builder.append((String)entry.getKey()).append("=").append(value).append("&");
      }
    }
    // Drops the trailing & left by the loop; an empty map yields an empty query.
    if (builder.length() > 0)
      builder.deleteCharAt(-1 + builder.length());
    String query = builder.toString();
    String encrypted = DesUtils.encryptToBase64(query);
    AdLog.debug("AdCoreUtils", "getEncryptData before: " + query + "  result: " + encrypted);
    return encrypted;
  }

  public static String nullToEmpty(String text)
  {
    if (text == null)
      text = "";
    return text;
  }

  /**
   * If UUID generation throws, the result is the current millis, the IMEI and Math.random joined
   * by underscores, so returned ids do not always have UUID format.
   */
  public static String generateUuid()
  {
    String uuid;
    try
    {
      uuid = UUID.randomUUID().toString();
    }
    catch (Throwable t)
    {
      uuid = System.currentTimeMillis() + "_" + DeviceInfo.getImei() + "_" + String.valueOf(Math.random());
    }
    return uuid;
  }

  public static InputStream stringToStream(String text)
    throws UnsupportedEncodingException
  {
    return new ByteArrayInputStream(text.getBytes("utf-8"));
  }

  public static boolean isEmptyCollection(Collection<?> collection)
  {
    return (collection == null) || (collection.size() == 0);
  }

  public static boolean isEmptyMap(Map<?, ?> map)
  {
    return (map == null) || (map.size() == 0);
  }

  public static boolean isEmptyArray(Object[] array)
  {
    return (array == null) || (array.length == 0);
  }

  /** A landing page link to an app package (.apk) is not loaded: the page shows its intercept view. */
  public static boolean isInterceptUrl(String url)
  {
    if (url == null)
      return false;
    // Only the path is tested, so a link whose query merely contains ".apk", such as ?f=a.apk, is
    // not intercepted.
    String path = android.net.Uri.parse(url).getPath();
    return path != null && path.toLowerCase().endsWith(".apk");
  }

  public static boolean isHttpUrl(String url)
  {
    boolean isHttp = false;
    if (url != null)
    {
      String lowerUrl = url.toLowerCase();
      if ((!lowerUrl.startsWith("http://")) && (!lowerUrl.startsWith("https://")))
        return isHttp;
      isHttp = true;
    }
    return isHttp;
  }

  public static boolean isExternalStorageMounted()
  {
    boolean mounted = false;
    try
    {
      // Any exception from the storage state query counts as not mounted.
      mounted = "mounted".equals(Environment.getExternalStorageState());
    }
    catch (Exception e)
    {
      AdLog.error(e.getMessage());
    }
    return mounted;
  }

  /**
   * Returns the "ad" folder under the app's external files dir with a trailing separator. It
   * returns null if appContext is unset or no external dir is available. A failed mkdirs is only
   * logged, so the returned path may not exist.
   */
  public static String getAdDirPath()
  {
    String path = null;
    if (appContext != null)
    {
      File filesDir = appContext.getExternalFilesDir(null);
      if (filesDir != null)
      {
        File adDir = new File(filesDir, "ad");
        if ((!adDir.exists()) && (!adDir.mkdirs()))
          AdLog.debug("AdCoreUtils", "make dir failed:" + adDir.getAbsolutePath());
        path = adDir.getAbsolutePath() + File.separator;
      }
    }
    return path;
  }

  /**
   * Deletes children depth first because a directory can only be deleted once it is empty.
   * Failures are logged and the walk continues.
   */
  public static void deleteRecursively(File file)
  {
    if ((file == null) || (!file.exists()))
      return;
    if (file.isFile())
    {
      if (!file.delete())
        AdLog.debug("AdCoreUtils", "delete file failed:" + file.getAbsolutePath());
      return;
    }
    if (!file.isDirectory())
      return;
    File[] children = file.listFiles();
    if (!isEmptyArray(children))
      for (int i = 0; i < children.length; i++)
        deleteRecursively(children[i]);
    if (!file.delete())
    {
      AdLog.debug("AdCoreUtils", "delete file failed:" + file.getAbsolutePath());
      return;
    }
  }

  /**
   * Hashes the toString form of the identifier object that DeviceInfo returns.
   */
  public static String getHashedDeviceId()
  {
    return md5(DeviceInfo.getDeviceIdentifiers().toString());
  }

  /**
   * Strips everything up to the first ? and splits on & and =. It returns the raw, still
   * URL-encoded value of the first pair whose key ends with name; pairs without exactly one = are
   * skipped. Example: "x?uid=7&id=9" with "id" returns "7", because "uid" ends with "id". A url
   * without ? is parsed as a bare query.
   */
  public static String getUrlParam(String url, String name)
  {
    String str = null;
    if ((TextUtils.isEmpty(url)) || (TextUtils.isEmpty(name)))
      return str;
    int queryStart = url.indexOf("?");
    if ((queryStart >= 0) && (url.length() > queryStart))
      url = url.substring(queryStart + 1);
    String[] params = url.split("&");
    int count = params.length;
    for (int index = 0; index < count; index++)
    {
      String[] pair = params[index].split("=");
      if ((pair.length == 2) && (pair[0] != null) && (pair[0].endsWith(name)))
        return pair[1];
    }
    return str;
  }

  /**
   * getPackageInfo throws for a missing package, and the catch turns that into false; the version
   * is only logged.
   */
  public static boolean isAppInstalled(Context context, String packageName)
  {
    boolean installed = false;
    try
    {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
      if (packageInfo != null)
        installed = true;
      else
        installed = false;
      if (installed)
        AdLog.verbose("AdCoreUtils", "packageName: " + packageInfo.packageName + ", versionCode: " + packageInfo.versionCode);
    }
    catch (Exception e)
    {
      AdLog.verbose("AdCoreUtils", "" + e);
    }
    return installed;
  }

  public static void launchApp(Context context, String packageName)
  {
    try
    {
      AdLog.verbose("AdCoreUtils", "startApp");
      // Any exception from resolving or starting the launch intent is logged and swallowed.
      context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
      return;
    }
    catch (Exception e)
    {
      AdLog.verbose("AdCoreUtils", "" + e);
    }
  }

  /**
   * Parses a cookie string of name=value pairs separated by ";" and matches names by suffix. For
   * each field the last matching pair wins, and missing fields are stored as empty strings, so a
   * null string clears all four. Values are not trimmed.
   */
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

  /**
   * Streams the file in 4 KB blocks so the whole file is never held in memory. It returns null for
   * a non-file or on any read or digest error, and the stream is closed in every case.
   */
  public static String md5File(File file)
  {
    if (!file.isFile())
      return null;
    byte[] buffer = new byte[4096];
    FileInputStream input = null;
    try
    {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      input = new FileInputStream(file);
      while (true)
      {
        int count = input.read(buffer, 0, 4096);
        if (count == -1)
          break;
        digest.update(buffer, 0, count);
      }
      return bytesToHex(digest.digest(), "");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
    finally
    {
      if (input != null)
      {
        try
        {
          input.close();
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns the response body stream only for status 200; any other status or any exception gives
   * null. The caller must close the returned stream.
   */
  public static InputStream openHttpStream(String url)
  {
    try
    {
      HttpGet request = new HttpGet(url);
      HttpResponse response = new DefaultHttpClient().execute(request);
      if (response.getStatusLine().getStatusCode() == 200)
      {
        return response.getEntity().getContent();
      }
    }
    catch (Exception e)
    {
    }
    return null;
  }

  /**
   * Copies the input into path in 8 KB blocks, replacing any existing file. It returns the File on
   * success and null for an empty path or any failure. The input stream is not closed here.
   */
  public static File saveStreamToFile(InputStream input, String path)
  {
    File result = null;
    if (TextUtils.isEmpty(path))
      return result;
    File file = new File(path);
    FileOutputStream output = null;
    try
    {
      output = new FileOutputStream(file);
      byte[] buffer = new byte[8192];
      while (true)
      {
        int count = input.read(buffer, 0, 8192);
        if (count == -1)
          break;
        output.write(buffer, 0, count);
      }
      output.flush();
    }
    catch (Throwable t)
    {
      if (output != null)
      {
        try
        {
          output.close();
        }
        catch (Throwable closeError)
        {
        }
      }
      return result;
    }
    if (output != null)
    {
      try
      {
        output.close();
      }
      catch (Throwable closeError)
      {
      }
    }
    result = file;
    return result;
  }

  public static Drawable loadDrawable(String path, float scale)
  {
    return loadDrawableCached(path, scale, true);
  }

  /**
   * Returns null when appContext is unset, the path is empty or decoding fails. On a cache miss it
   * decodes the asset, scales it unless scale is 1, wraps it in a BitmapDrawable and stores it if
   * useCache is set. With useCache false the cache is neither read nor written.
   */
  public static Drawable loadDrawableCached(String path, float scale, boolean useCache)
  {
    Drawable drawable = null;
    Context context = appContext;
    if ((context != null) && (!TextUtils.isEmpty(path)))
    {
      String cacheKey = path + scale;
      if ((useCache) && (drawableCache.containsKey(cacheKey)))
      {
        drawable = drawableCache.get(cacheKey);
      }
      else
      {
        Bitmap bitmap = loadBitmapFromAssets(path);
        Bitmap scaled;
        if ((scale != 1.0F) && (bitmap != null))
        {
          try
          {
            int height = (int)(scale * bitmap.getHeight());
            scaled = Bitmap.createScaledBitmap(bitmap, (int)(scale * bitmap.getWidth()), height, true);
            // createScaledBitmap may return the source itself when the size is unchanged, so the
            // source is recycled only when a new bitmap was made.
            if (scaled != bitmap)
              bitmap.recycle();
            else
              scaled = bitmap;
          }
          catch (Exception e)
          {
            // If scaling fails, including on out of memory, the unscaled bitmap is used instead.
            AdLog.error(e.getMessage());
            scaled = bitmap;
          }
          catch (OutOfMemoryError oom)
          {
            AdLog.error(oom.getMessage());
            scaled = bitmap;
          }
        }
        else
        {
          scaled = bitmap;
        }
        if (scaled != null)
        {
          drawable = new BitmapDrawable(context.getResources(), scaled);
          if (useCache)
            drawableCache.put(cacheKey, drawable);
        }
      }
    }
    return drawable;
  }

  /**
   * Without a plugin path, reads the app's own assets. With one, it builds a new AssetManager
   * through reflection and adds only that path, so assets come from the plugin alone. If the
   * plugin file does not exist, nothing is added to that manager. A new manager is built on every
   * call.
   */
  public static Bitmap loadBitmapFromAssets(String path)
  {
    String pluginPath = AdConfigService.getInstance().getAssetPluginPath();
    AssetManager assets;
    if (pluginPath == null)
    {
      assets = appContext.getAssets();
    }
    else
    {
      assets = null;
      try
      {
        assets = AssetManager.class.newInstance();
        if (new File(pluginPath).exists())
          assets.getClass().getMethod("addAssetPath", new Class[] { String.class }).invoke(assets, new Object[] { pluginPath });
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    // Null here only when reflection failed before the instance existed.
    if (assets == null)
      return null;
    InputStream input = null;
    try
    {
      input = assets.open(path);
      return BitmapFactory.decodeStream(input);
    }
    catch (Exception e)
    {
      AdLog.warn("AdCoreUtils", "bitmapFromAssets error." + e.toString());
      return null;
    }
    finally
    {
      if (input != null)
      {
        try
        {
          input.close();
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
      }
    }
  }

  /**
   * Empty urls always count as blocked. Each non-empty pattern must match the whole url as a
   * regex. Normally a match blocks and no match allows; the inverted flag turns the list into an
   * allow list, where a match allows and no match blocks. With a null or empty list nothing is
   * blocked, even when inverted.
   */
  public static boolean isUrlBlocked(String url)
  {
    boolean blocked = false;
    if (TextUtils.isEmpty(url))
    {
      blocked = true;
      return blocked;
    }
    List blockList = UserInfoService.getInstance().getUrlBlockList();
    boolean blockListInverted = UserInfoService.getInstance().isBlockListInverted();
    if ((blockList == null) || (blockList.size() == 0))
      return blocked;
    Iterator iterator = blockList.iterator();
    if (iterator == null)
      return blocked;
    while (iterator.hasNext())
    {
      String pattern = (String)iterator.next();
      if (!TextUtils.isEmpty(pattern))
        try
        {
          if (url.matches(pattern))
            return !blockListInverted;
        }
        catch (PatternSyntaxException e)
        {
          // A pattern that fails to compile is removed through the iterator from the list that
          // getUrlBlockList returned, and the scan continues with the next pattern.
          iterator.remove();
        }
    }
    return blockListInverted;
  }

  public static int dpToPx(int dp)
  {
    return dpFloatToPx(dp * 1.0F);
  }

  /**
   * Adds 0.5 before truncating, e.g. 10 dp at density 2.63 is 26.3 + 0.5 = 26.8, giving 26. Before
   * init, density is 0 and every result is 0.
   */
  public static int dpFloatToPx(float dp)
  {
    return (int)(dp * density + 0.5F);
  }

  /**
   * Extracts every entry of the archive at zipPath into targetDir and checks each destination with
   * ensureInsideDir before writing. Name bytes are re-read from ISO-8859-1 as GB2312. File entries
   * get any missing parent folders from resolveZipEntryFile. On a read error the zip file is
   * closed and the exception is rethrown.
   */
  public static void unzip(String zipPath, File targetDir)
    throws IOException
  {
    if ((!targetDir.exists()) && (!targetDir.mkdirs()))
      AdLog.debug("AdCoreUtils", "unzip folder create failed:" + targetDir.getAbsolutePath());
    ZipFile zipFile = new ZipFile(zipPath);
    Enumeration entries = zipFile.entries();
    byte[] buffer = new byte[1024];
    while (true)
    {
      if (!entries.hasMoreElements())
      {
        IoUtils.closeQuietly(zipFile);
        return;
      }
      ZipEntry entry = (ZipEntry)entries.nextElement();
      // The raw entry name is checked first. The decoded directory and file paths are checked
      // again below because decoding can change the resolved path.
      ensureInsideDir(zipFile, targetDir, new File(targetDir, entry.getName()));
      if (entry.isDirectory())
      {
        String dirPath = targetDir + File.separator + entry.getName();
        String decodedPath = new String(dirPath.getBytes("8859_1"), "GB2312");
        File dir = new File(decodedPath);
        ensureInsideDir(zipFile, targetDir, dir);
        // mkdir creates only the last level, so a directory entry whose parent is missing just
        // logs a failure and extraction continues.
        if (!dir.mkdir())
          AdLog.debug("AdCoreUtils", "unzip folder create failed:" + dir.getAbsolutePath());
      }
      else
      {
        File entryFile = resolveZipEntryFile(targetDir.getAbsolutePath(), entry.getName());
        ensureInsideDir(zipFile, targetDir, entryFile);
        OutputStream output = new BufferedOutputStream(new FileOutputStream(entryFile));
        InputStream entryInput;
        try
        {
          entryInput = zipFile.getInputStream(entry);
        }
        catch (Exception e)
        {
          output.close();
          zipFile.close();
          throw e;
        }
        BufferedInputStream input = new BufferedInputStream(entryInput);
        try
        {
          while (true)
          {
            int count = input.read(buffer, 0, 1024);
            if (count == -1)
              break;
            output.write(buffer, 0, count);
          }
        }
        catch (Exception e)
        {
          zipFile.close();
          throw e;
        }
        finally
        {
          IoUtils.closeQuietly((Closeable)input);
          IoUtils.closeQuietly(output);
          entryInput.close();
        }
      }
    }
  }

  /**
   * Compares canonical paths, which resolve ".." and symlinks, with a trailing separator added on
   * both sides, so /data/out2 does not pass as inside /data/out. The zip is closed before throwing
   * because unzip does not close it on this path.
   */
  private static void ensureInsideDir(ZipFile zipFile, File dir, File target)
    throws IOException
  {
    String dirPath = dir.getCanonicalPath();
    if (!dirPath.endsWith(File.separator))
      dirPath = dirPath + File.separator;
    String targetPath = target.getCanonicalPath() + File.separator;
    if (!targetPath.startsWith(dirPath))
    {
      zipFile.close();
      throw new IOException("Zip entry outside target dir: " + target.getPath());
    }
  }

  /**
   * Splits the entry name on "/", decodes each segment from ISO-8859-1 bytes as GB2312, creates
   * the parent folders and returns the file for the last segment. Example: "img/a.png" under /out
   * creates /out/img and returns /out/img/a.png. A single-segment name such as "a.png", or "dir/"
   * (which also splits to one segment), is used undecoded. A name made only of slashes resolves to
   * the directory itself.
   */
  public static File resolveZipEntryFile(String dirPath, String entryName)
  {
    String[] parts = entryName.split("/");
    int count = parts.length;
    File file = new File(dirPath);
    if (count > 1)
    {
      for (int index = 0; index < -1 + parts.length; index++)
      {
        String part = parts[index];
        try
        {
          part = new String(part.getBytes("8859_1"), "GB2312");
        }
        catch (UnsupportedEncodingException e)
        {
        }
        file = new File(file, part);
      }
      if (!file.exists())
        file.mkdirs();
      String fileName = parts[(-1 + parts.length)];
      try
      {
        fileName = new String(fileName.getBytes("8859_1"), "GB2312");
      }
      catch (UnsupportedEncodingException e)
      {
      }
      return new File(file, fileName);
    }
    if (parts.length == 1)
      file = new File(file, parts[0]);
    return file;
  }

  /**
   * Accepts an optional sign followed by any mix of digits and dots, so "", "+", "1.2.3" and "-.5"
   * all match; a null text throws.
   */
  public static boolean isDecimal(String text)
  {
    return Pattern.compile("^[-\\+]?[.\\d]*$").matcher(text).matches();
  }

  /**
   * Reads getRawWidth and getRawHeight through reflection on the middle platform range and uses
   * getRealSize on newer ones. Older platforms, or a call that throws, give null, which init takes
   * as the signal to use DisplayMetrics.
   */
  public static Point getScreenSize(Display display)
  {
    if ((Build.VERSION.SDK_INT >= 14) && (Build.VERSION.SDK_INT < 17))
    {
      try
      {
        int width = ((Integer)Display.class.getMethod("getRawWidth", new Class[0]).invoke(display, new Object[0])).intValue();
        int height = ((Integer)Display.class.getMethod("getRawHeight", new Class[0]).invoke(display, new Object[0])).intValue();
        AdLog.info("AdCoreUtils", "getScreenSizeUsingMethod1:x[" + width + "]y[" + height + "]");
        return new Point(width, height);
      }
      catch (Exception e)
      {
      }
    }
    if (Build.VERSION.SDK_INT >= 17)
    {
      try
      {
        Point size = new Point();
        display.getRealSize(size);
        if (size != null)
        {
          int width = size.x;
          int height = size.y;
          AdLog.info("AdCoreUtils", "getScreenSizeUsingMethod2:x[" + width + "]y[" + height + "]");
        }
        return size;
      }
      catch (Exception e)
      {
      }
    }
    return null;
  }

  /**
   * Scales paramInt2 by paramInt1/1080 and truncates toward zero, e.g. scaleByWidth(540, 90) = 90
   * * 540 / 1080 = 45.
   */
  public static int scaleByWidth(int paramInt1, int paramInt2)
  {
    return (int)(paramInt2 * paramInt1 * 1.0F / 1080.0F);
  }

  /**
   * E.g. scale90(720) = 90 * 720 / 1080 = 60.
   */
  public static int scale90(int paramInt)
  {
    return scaleByWidth(paramInt, 90);
  }

  public static int scale60(int paramInt)
  {
    return scaleByWidth(paramInt, 60);
  }

  /**
   * A view counts as full screen when both its short and long sides differ from the screen's by
   * less than delta/10000 of that screen side. Example: delta 500 gives 0.05; on a 1080x1920
   * screen, a 1080x1800 view has a height gap of 120/1920 = 0.0625 and is not full screen. Before
   * init the screen sides are 0, the divisions give NaN or infinity, and the result is false.
   */
  public static boolean isFullScreenView(int width, int height)
  {
    boolean fullScreen = false;
    int delta = AdConfig.getInstance().getFullscreenDelta();
    int viewWidth = Math.min(width, height);
    int viewHeight = Math.max(width, height);
    AdLog.debug("AdCoreUtils", "checkFullScreenView: screenWidth[" + screenShortSide + "]screenHeight[" + screenLongSide + "]viewWidth[" + viewWidth + "]viewHeight[" + viewHeight + "]delta[" + delta + "]");
    float threshold = delta * 1.0F / 10000.0F;
    float widthGap = 1.0F * Math.abs(screenShortSide - viewWidth) / screenShortSide;
    float heightGap = 1.0F * Math.abs(screenLongSide - viewHeight) / screenLongSide;
    if ((widthGap < threshold) && (heightGap < threshold))
      fullScreen = true;
    return fullScreen;
  }

  /**
   * Asks the strategy manager only once and caches the answer in th5Flag; later strategy changes
   * are not seen unless th5Flag is reset to 0.
   */
  public static boolean isTh5Enabled()
  {
    boolean enabled = true;
    if (th5Flag == 0)
      th5Flag = AdStrategyManager.getInstance().isFeatureAllowed(AdStrategyManager.Feature.TH5) ? 1 : -1;
    if (th5Flag <= 0)
      enabled = false;
    return enabled;
  }

  /**
   * Returns the given default for null, empty or unparsable text, e.g. "12a" gives the default and
   * "-5" gives -5.
   */
  public static int parseIntOrDefault(String text, int value)
  {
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

  /**
   * Empty messages and calls made before init are dropped silently; otherwise the toast runnable
   * is posted to the main thread through TaskManager.
   */
  public static final void showToast(String message)
  {
    if ((TextUtils.isEmpty(message)) || (appContext == null))
      return;
    TaskManager.postToMainThread(new ToastRunnable(message));
  }

  /**
   * Recycles the source whenever a new bitmap is produced, so callers must not use the passed
   * bitmap afterwards unless the same object was returned.
   */
  public static Bitmap scaleBitmap(Bitmap bitmap, float scale)
  {
    Matrix matrix = new Matrix();
    matrix.postScale(scale, scale);
    Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    if (scaled != bitmap)
      bitmap.recycle();
    return scaled;
  }

  /**
   * Always prints to stderr. When AdLog.checkEnabled returns true it also throws a
   * RuntimeException, which ends the caller's flow unless caught.
   */
  public static void reportError(String message, Throwable throwable)
  {
    System.err.println("TENCENT_AD_UNIGNOREABLE_LOG:" + message);
    if (throwable != null)
      throwable.printStackTrace();
    if (AdLog.checkEnabled())
      throw new RuntimeException("TENCENT_AD_UNIGNOREABLE_LOG:" + message);
  }
}
