/*
 * Gives lazy, cached access to the "ad_debug" preference file and the splash type stored in it,
 * which TadTestHelper reads to decide whether to build a test response.
 */
package com.tencent.tads.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class AdDebugPrefs
{
  private static int cachedSplashType;
  private static SharedPreferences debugPrefs = null;

  static
  {
    cachedSplashType = -1;
    Context context = TadUtil.appContext;
    debugPrefs = context != null ? context.getSharedPreferences("ad_debug", 0) : null;
  }

  public static SharedPreferences getDebugPrefs()
  {
    // Retried because the static block runs at class load, when TadUtil.appContext may still be
    // null.
    if (debugPrefs == null)
    {
      Context context = TadUtil.appContext;
      debugPrefs = context != null ? context.getSharedPreferences("ad_debug", 0) : null;
    }
    return debugPrefs;
  }

  public static int getSplashType()
  {
    // -1 means not set, so while the stored value is missing or negative every call rereads prefs;
    // a value of 0 or more is kept, since nothing here resets it.
    if (cachedSplashType < 0)
    {
      SharedPreferences prefs = getDebugPrefs();
      if (prefs != null)
        cachedSplashType = prefs.getInt("ad_splash_type", -1);
    }
    return cachedSplashType;
  }
}
