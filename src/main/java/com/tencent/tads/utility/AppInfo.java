/*
 * Keeps the application context and a foreground flag, and forwards switches between front and
 * background to AppForegroundState; updateActivity stores the context that changeAppStatus checks.
 */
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

  public static void onSwitchBackground(Context context)
  {
    Log.d("TENCENT_AD_AppInfo", "onSwitchBackground");
    AppForegroundState.enterBackground(context);
  }

  public static void onSwitchFront(Context context)
  {
    Log.d("TENCENT_AD_AppInfo", "onSwitchFront");
    AppForegroundState.enterForeground(context);
  }

  public static void updateActivity(Context context)
  {
    if (context == null)
    {
      Log.d("TENCENT_AD_", "updateActivity: context == null");
      return;
    }
    // Stores the application context rather than the one passed in, so an Activity is not held in
    // this static field.
    appContext = context.getApplicationContext();
  }

  public static void changeAppStatus(Context context)
  {
    // Toggle: if flagged foreground but AppForegroundState disagrees, switch to background; else
    // if flagged background, switch to foreground without checking. The first call always reports
    // foreground, and a call while flagged foreground and still foreground does nothing.
    if ((inForeground) && (!AppForegroundState.isForeground(appContext)))
    {
      inForeground = false;
      Log.d("TENCENT_AD_AppInfo", "enter background");
      AppForegroundState.enterBackground(context);
      return;
    }
    if (!inForeground)
    {
      inForeground = true;
      Log.d("TENCENT_AD_AppInfo", "enter foreground");
      AppForegroundState.enterForeground(context);
    }
  }
}
