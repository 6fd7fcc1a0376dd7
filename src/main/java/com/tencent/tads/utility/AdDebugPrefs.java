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
    Context localContext = TadUtil.appContext;
    debugPrefs = localContext != null ? localContext.getSharedPreferences("ad_debug", 0) : null;
  }

  public static SharedPreferences getDebugPrefs()
  {
    if (debugPrefs == null)
    {
      Context localContext = TadUtil.appContext;
      debugPrefs = localContext != null ? localContext.getSharedPreferences("ad_debug", 0) : null;
    }
    return debugPrefs;
  }

  public static int getSplashType()
  {
    if (cachedSplashType < 0)
    {
      SharedPreferences localSharedPreferences = getDebugPrefs();
      if (localSharedPreferences != null)
        cachedSplashType = localSharedPreferences.getInt("ad_splash_type", -1);
    }
    return cachedSplashType;
  }
}
