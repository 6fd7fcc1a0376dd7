package com.iflytek.xiri.app.manager;

import android.content.Context;

import java.util.List;

/**
 * Shows a chooser for the apps registered for a category.
 */
public abstract interface MultiSelectManager$IViewListener
{
  /**
   * Results are delivered through the given listener.
   */
  public abstract void onSelectApp(Context context, List registerAppList, MultiSelectManager$IMultiAppListener listener, long insetTime);
}
