package com.tencent.tads.utility;

import android.content.Context;
import android.util.Log;

import com.tencent.tads.base.AppForegroundState;

public class AppInfo
{
  private static Context appContext = null;
  private static boolean inForeground = false;

  public static Context getApplicationContext()
  {
    return appContext;
  }

  public static void onSwitchBackground(Context paramContext)
  {
    Log.d("TENCENT_AD_AppInfo", "onSwitchBackground");
    AppForegroundState.enterBackground(paramContext);
  }

  public static void onSwitchFront(Context paramContext)
  {
    Log.d("TENCENT_AD_AppInfo", "onSwitchFront");
    AppForegroundState.enterForeground(paramContext);
  }

  public static void updateActivity(Context paramContext)
  {
    if (paramContext == null)
    {
      Log.d("TENCENT_AD_", "updateActivity: context == null");
      return;
    }
    appContext = paramContext.getApplicationContext();
  }

  public static void changeAppStatus(Context paramContext)
  {
    if ((inForeground) && (!AppForegroundState.isForeground(appContext)))
    {
      inForeground = false;
      Log.d("TENCENT_AD_AppInfo", "enter background");
      AppForegroundState.enterBackground(paramContext);
      return;
    }
    if (!inForeground)
    {
      inForeground = true;
      Log.d("TENCENT_AD_AppInfo", "enter foreground");
      AppForegroundState.enterForeground(paramContext);
    }
  }
}
