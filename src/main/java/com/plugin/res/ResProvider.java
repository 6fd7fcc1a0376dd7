/*
 * Contract shared by ResManager, DefaultRes and PluginRes: lookups by resource id, whose top byte
 * ResManager uses to pick a provider, plus asset streams and a base path per plugin id.
 */
package com.plugin.res;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;

public interface ResProvider {
    View inflate(int layoutResId, ViewGroup root, boolean attachToRoot);
    int getColor(int resId);
    Drawable getDrawable(int resId);
    Drawable getDrawable(int resId,Bitmap.Config config);
    String getString(int resId);
    InputStream openRawResource(int resId);
    InputStream openAssets(Integer pluginId, String name);
    String getResPath(Integer pluginId);
}
