/*
 * Static logging front end for the ad SDK. Every call prefixes the tag with "TENCENT_AD_" and
 * prints to a registered listener or to android.util.Log, but only while the cached logEnabled
 * flag is set. Every entry is also forwarded to LoggerRegistry whether or not that flag is set.
 * Two file-driven flags are fixed once at class load and combine in checkEnabled with runtime
 * switches from AdConfigService and TadStoreManager. isLogEnabled reads only the snapshot taken by
 * the last setLogEnable or setDebug call, so later switch changes take effect only after one of
 * those runs again.
 */
package com.tencent.adcore.utility;

import android.os.Environment;
import android.util.Log;

import com.tencent.adcore.service.AdConfigService;
import com.tencent.adcore.tad.core.logger.LoggerRegistry;
import com.tencent.tads.main.SLog;
import com.tencent.tads.service.TadStoreManager;
import com.tencent.tads.utility.TadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class AdLog
{
  /**
   * Starts false, so nothing reaches the console or listener until setLogEnable or setDebug runs.
   */
  private static boolean logEnabled = false;
  /**
   * When non-null, this listener replaces android.util.Log as the console target; debug messages
   * go to its i method.
   */
  private static SLog.OnLogListener logListener = null;
  public static boolean persistEnabled = true;
  public static boolean debugMode = false;
  private static final boolean logFileEnabled;
  private static final boolean debugFileEnabled;
  private static boolean toastEnabled;

  /**
   * Reads the first line of <external storage>/tad/log.log, hashes the trimmed text and compares
   * it with two fixed digests. logFlag needs the first digest and exactly 339 characters;
   * debugFlag needs the second digest and exactly 66. A missing file or any failure leaves both
   * flags false; for example, an empty file makes readLine return null and trim throw.
   */
  static
  {
    BufferedReader reader = null;
    boolean logFlag = false;
    boolean debugFlag = true;
    Log.d("TENCENT_AD_", "checking isOpen:");
    try
    {
      String logPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "tad";
      File logFile = new File(logPath, "log.log");
      if ((logFile.exists()) && (logFile.isFile()))
      {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile)));
        String content = reader.readLine();
        String firstLineMd5 = AdCoreUtils.md5(content.trim());
        Log.d("TENCENT_AD_", "md5: " + firstLineMd5);
        logFlag = "2780a031ef572bdf4a72ace09b1eff7f".equalsIgnoreCase(firstLineMd5)
            && (content.trim().length() == 339);
        if (!"1d2e45bcca88c9b3193efc9144404e2c".equalsIgnoreCase(firstLineMd5)
            || (content.trim().length() != 66)) {
          debugFlag = false;
        }
      }
      else
      {
        debugFlag = false;
      }
    }
    catch (Throwable localThrowable)
    {
      debugFlag = false;
    }
    // Runs outside the try so the reader is closed on both paths; reader stays null when no file
    // was found.
    IoUtils.closeQuietly(reader);
    Log.d("TENCENT_AD_", "isOpen:" + logFlag + "-" + debugFlag);
    logFileEnabled = logFlag;
    debugFileEnabled = debugFlag;
    toastEnabled = false;
  }

  public static boolean isLogFileEnabled()
  {
    return logFileEnabled;
  }

  public static boolean isDebugFileEnabled()
  {
    return debugFileEnabled;
  }

  public static boolean isPersistEnabled()
  {
    return (logFileEnabled) && (TadStoreManager.getInstance().isFileLogSwitchOn()) && (persistEnabled);
  }

  public static boolean isEnabled()
  {
    return checkEnabled();
  }

  public static boolean checkEnabled()
  {
    // The config service or the debug file can enable logging, but only together with the store's
    // log switch and persistEnabled; isPersistEnabled being true is also enough on its own.
    return (((AdConfigService.getInstance().isEnabled()) || (debugFileEnabled)) && (TadStoreManager.getInstance().isLogSwitchOn()) && (persistEnabled)) || (isPersistEnabled());
  }

  public static boolean isLogEnabled()
  {
    return logEnabled;
  }

  public static void setLogEnable(boolean enable)
  {
    // Because the argument is OR-ed with checkEnabled, passing false cannot turn logging off while
    // checkEnabled is true.
    logEnabled = (enable) || (checkEnabled());
    Log.i("TENCENT_AD_", "setLogEnable:" + logEnabled);
  }

  public static void setDebug(boolean enable)
  {
    setLogEnable(enable);
    toastEnabled = enable;
    Log.d("TENCENT_AD_", "setDebug, enableLog" + enable + ", enableToast: " + toastEnabled);
  }

  public static void setLogListener(SLog.OnLogListener listener)
  {
    logListener = listener;
    Log.i("TENCENT_AD_", "addLogListener");
  }

  public static void error(String message)
  {
    error("", message);
  }

  public static void error(String message, Throwable throwable)
  {
    error("", message, throwable);
  }

  public static void error(String tag, String message)
  {
    error(tag, message, null);
  }

  public static void error(String tag, String message, Throwable throwable)
  {
    // String.valueOf turns a null message into the text "null", so the print calls never receive
    // null.
    message = String.valueOf(message);

    if (isLogEnabled())
      if (logListener != null)
      {
        if (throwable == null)
          logListener.e("TENCENT_AD_" + tag, message);
        else
          logListener.e("TENCENT_AD_" + tag, message, throwable);
      }
      else if (throwable == null)
        Log.e("TENCENT_AD_" + tag, message);
      else
        Log.e("TENCENT_AD_" + tag, message, throwable);
    // The level numbers 6, 3, 4, 2 and 5 used here and below equal Log.ERROR, DEBUG, INFO, VERBOSE
    // and WARN.
    LoggerRegistry.log(6, tag, message, throwable, null);
  }

  public static void debug(String message)
  {
    debug("", message);
  }

  public static void debug(String tag, String message)
  {
    message = String.valueOf(message);
    if (isLogEnabled())
      if (logListener != null)
        logListener.i("TENCENT_AD_" + tag, message);
      else
        Log.d("TENCENT_AD_" + tag, message);
    LoggerRegistry.log(3, tag, message, null, null);
  }

  public static void info(String message)
  {
    info("", message);
  }

  public static void info(String tag, String message)
  {
    message = String.valueOf(message);
    if (isLogEnabled())
      if (logListener != null)
        logListener.i("TENCENT_AD_" + tag, message);
      else
        Log.i("TENCENT_AD_" + tag, message);
    LoggerRegistry.log(4, tag, message, null, null);
  }

  public static void verbose(String message)
  {
    verbose("", message);
  }

  public static void verbose(String tag, String message)
  {
    message = String.valueOf(message);

    if (isLogEnabled())
      if (logListener != null)
        logListener.v("TENCENT_AD_" + tag, message);
      else
        Log.v("TENCENT_AD_" + tag, message);
    LoggerRegistry.log(2, tag, message, null, null);
  }

  public static void warn(String tag, String message)
  {
    message = String.valueOf(message);

    if (isLogEnabled())
      if (logListener != null)
        logListener.w("TENCENT_AD_" + tag, message);
      else
        Log.w("TENCENT_AD_" + tag, message);
    LoggerRegistry.log(5, tag, message, null, null);
  }

  public static void logStackTrace(String logTag)
  {
    // Snapshots every thread only to pick out the current one; each frame becomes a separate debug
    // line, so it shows on the console only while logging is enabled.
    Map<Thread, StackTraceElement[]> stacks = Thread.getAllStackTraces();
    StackTraceElement[] curStack = stacks.get(Thread.currentThread());
    if (curStack != null) {
      int i = curStack.length;
      for (int j = 0; j < i; j++) {
        StackTraceElement traceElement = curStack[j];
        if (traceElement != null)
          debug(logTag, traceElement.toString());
      }
    }
  }

  public static void traceNoop(String message)
  {
  }

  public static void warnDebugMode()
  {
    traceNoop("Warning!!! in debug mode now!!!");
  }
}
