/*
 * Singleton that routes requests to the ResProvider registered under a plugin id, taken from the
 * top byte of a resource id or shifted from a given plugin id, so one id space covers the host
 * (0x7f) and each plugin. Drawables pass through two process-wide caches of weak references to
 * ConstantState, one keyed by id and one by file name. Each hit returns a fresh Drawable from
 * newDrawable. Providers must be registered before requests for their ids arrive, as providerFor
 * returns null for an unknown plugin.
 */
package com.plugin.res;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * ResManager is a facade for obtaining resources. Each request is delegated to the
 * provider registered for the plugin id held in the top byte of the resource id.
 */
public class ResManager implements ResProvider {

    private static ResManager instance = new ResManager();
    /**
     * Entries hold weak references, so the garbage collector may drop a state at any time. The
     * next lookup of that key then removes it.
     */
    private static SparseArray<WeakReference<Drawable.ConstantState>> drawableCache =
            new SparseArray<WeakReference<Drawable.ConstantState>>();
    private static Map<String, WeakReference<Drawable.ConstantState>> stringDrawableCache =
            new HashMap<String, WeakReference<Drawable.ConstantState>>();
    /**
     * Keyed by plugin id shifted into the top byte, matching providerFor's mask.
     */
    private SparseArray<ResProvider> providers = new SparseArray<ResProvider>();

    public static ResManager getInstance() {
        return instance;
    }

    public static void clearCache() {
        //清除缓存中的数据
        if (drawableCache != null) {
            int size = drawableCache.size();
            for (int i = 0; i < size; i++) {
                WeakReference<Drawable.ConstantState> warf = drawableCache.valueAt(i);
                if (warf != null && warf.get() != null) {
                    drawableCache.setValueAt(i, null);
                }
            }
            drawableCache.clear();
        }
    }

    public static void removeCachedDrawable(int resId) {
        //清除缓存中的具体数据
        if (drawableCache != null) {
            int index = drawableCache.indexOfKey(resId);
            if (index >= 0) {
                WeakReference<Drawable.ConstantState> warf = drawableCache.valueAt(index);
                if (null != warf) {
                    if (warf.get() != null) {
                        try {
                            drawableCache.setValueAt(index, null);
                        } catch (Exception e) {
                            Log.e("Res", " recycle bitmap get error ");
                        }
                    }
                }
                drawableCache.remove(resId);
            }
        }
    }

    /**
     * The host's resources, those of the provider registered under plugin id 0x7f; null before
     * PluginManager.init.
     */
    public static android.content.res.Resources getResources() {
        ResProvider host = instance.providers.get(0x7f << 24);
        return host instanceof DefaultRes ? ((DefaultRes) host).getResources() : null;
    }

    public void setDensityScale(double s) {
        DrawableUtil.setScale(s);
    }

    public void registerProvider(Integer pluginId, ResProvider provider) {
        // E.g. plugin id 0x7f is stored under 0x7F000000.
        pluginId = pluginId << 24;
        providers.put(pluginId, provider);
    }

    @Override
    public View inflate(int layoutResId, ViewGroup root, boolean attachToRoot) {
        return providerFor(layoutResId).inflate(layoutResId, root, attachToRoot);
    }

    @Override
    public int getColor(int resId) {
        return providerFor(resId).getColor(resId);
    }

    @Override
    public Drawable getDrawable(int resId) {
        return getDrawable(resId, null);
    }

    @Override
    public Drawable getDrawable(int resId, Bitmap.Config config) {
        Drawable drawable = null;
        // Ids of zero or below return null. This includes ids whose top byte is 0x80 or more,
        // since they are negative as an int.
        if (resId <= 0) {
            return drawable;
        }
        drawable = getCachedDrawable(resId);
        if (null == drawable) {
            drawable = providerFor(resId).getDrawable(resId, config);
        }
        return drawable;
    }

    /**
     * 获取并缓存图片resource
     */
    public Drawable getFileDrawable(String fileName, String basePath) {
        boolean isExists = false;
        // The cache is keyed by file name alone, so a name already cached under one basePath is
        // returned for any other basePath.
        Drawable drawable = getCachedDrawable(fileName);
        if (drawable == null && !TextUtils.isEmpty(fileName)) {
            // basePath is joined without a separator, e.g. "/data/skin/" and "bg" try
            // "/data/skin/bg.png", then "/data/skin/bg.jpg". If neither exists, null is returned.
            String filePath = basePath + fileName + ".png";
            File pngFile = new File(filePath);
            if (pngFile.exists()) {
                isExists = true;
            }
            if (!isExists) {
                String jpgPath = basePath + fileName + ".jpg";
                pngFile = new File(jpgPath);
                if (pngFile.exists()) {
                    isExists = true;
                }
            }
            if (isExists) {
                InputStream fileInputStream = openFileStream(pngFile);
                drawable = DrawableUtil.decodeStreamDrawable(fileInputStream);
                ResManager.getInstance().cacheDrawable(fileName, drawable);
            }
        }
        return drawable;
    }

    private InputStream openFileStream(File file) {
        FileInputStream fip = null;
        try {
            fip = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fip;
    }

    @Override
    public String getString(int resId) {
        ResProvider provider = providerFor(resId);
        // Unlike the other id lookups, which call straight through, an unregistered plugin here
        // yields an empty string.
        return provider == null ? "" : provider.getString(resId);
    }

    @Override
    public InputStream openRawResource(int resId) {
        return providerFor(resId).openRawResource(resId);
    }

    @Override
    public InputStream openAssets(Integer pluginId, String name) {
        Integer pluginIdOld = pluginId;
        pluginId = pluginId << 24;
        ResProvider resProvider = providerFor(pluginId);
        // An unregistered plugin falls back to the host provider at 127, which must then be
        // registered. The provider receives the shifted id, e.g. 0x7F000000.
        if (resProvider == null) {
            pluginIdOld = 127;
            pluginId = pluginIdOld << 24;
        }
        resProvider = providerFor(pluginId);
        return resProvider.openAssets(pluginId, name);
    }

    @Override
    public String getResPath(Integer pluginid) {
        String assestPath = "file:///android_asset/";
        pluginid = pluginid << 24;
        ResProvider resProvider = providerFor(pluginid);
        // Unknown plugins resolve to the host's bundled assets URL. Otherwise "/assets/" is
        // appended to the provider's path.
        if (resProvider == null) {
            return assestPath;
        }
        assestPath = resProvider.getResPath(pluginid) + "/assets/";
        return assestPath;
    }

    void cacheDrawable(int resId, Drawable drawable) {
        if (resId > 0 && drawable != null) {
            // Only the ConstantState is kept, weakly, so the cache does not keep the drawable
            // alive and later hits get their own instance. Ids of zero or below and null drawables
            // are skipped.
            drawableCache.put(resId, new WeakReference<Drawable.ConstantState>(drawable.getConstantState()));
        }
    }

    void cacheDrawable(String fileName, Drawable drawable) {
        if (!TextUtils.isEmpty(fileName) && drawable != null) {
            stringDrawableCache.put(fileName, new WeakReference<Drawable.ConstantState>(drawable.getConstantState()));
        }
    }

    private Drawable getCachedDrawable(String fileName) {
        Drawable d = null;
        WeakReference<Drawable.ConstantState> wr = stringDrawableCache.get(fileName);
        if (wr != null) {   // we have the key
            Drawable.ConstantState entry = wr.get();
            if (entry != null) {
                d = entry.newDrawable();
            } else {
                // 当key不为空  但是value为空时  可以认为该content 已经被系统清除掉了
                stringDrawableCache.remove(fileName);
            }
        }
        return d;
    }

    private ResProvider providerFor(int resId) {
        // Keeps the top byte, e.g. 0x7F020001 becomes 0x7F000000.
        resId = resId & 0xFF000000;
        return providers.get(resId);
    }

    private Drawable getCachedDrawable(int resId) {
        Drawable d = null;

        WeakReference<Drawable.ConstantState> wr = drawableCache.get(resId);
        if (wr != null) {   // we have the key
            Drawable.ConstantState entry = wr.get();
            if (entry != null) {
                d = entry.newDrawable();
            } else {
                // 当key不为空  但是value为空时  可以认为该content 已经被系统清除掉了
                drawableCache.delete(resId);
            }
        }
        return d;
    }
}
