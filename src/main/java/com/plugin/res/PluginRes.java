/*
 * Base for providers that serve a plugin's resources from files under a directory set by
 * setPluginFile. Subclasses map ids to relative paths by overriding getDrawablePath and
 * getRawPath, and override the other lookups, which throw here. Drawables and raw data are then
 * read from pluginFile/path, with drawables decoded by DrawableUtil and cached in ResManager by
 * id.
 */
package com.plugin.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public abstract class PluginRes implements ResProvider {
    protected static final int ROOT_ABSOLUTE = 1;
    protected static final int ROOT_RELATIVE = 2;
    protected static final int ROOT_FRAME = 3;
    protected static final int ROOT_LINEAR = 4;
    protected static final int ROOT_OTHER = 5;
    /**
     * Directory holding the plugin's files. It is also returned as the resource path, to which
     * ResManager appends "/assets/".
     */
    private String pluginFile;
    protected Context context;
    protected Resources resources;

    public void setPluginFile(String pluginFile) {
        // Empty or null values are ignored, so an earlier path is kept.
        if (!TextUtils.isEmpty(pluginFile)) {
            this.pluginFile = pluginFile;
        }
    }

    @Override
    public String getResPath(Integer pluginid) {
        return pluginFile;
    }

    @Override
    public View inflate(int layoutResId, ViewGroup root, boolean attachToRoot) {
        throw new RuntimeException("can not find layout resource by value " + layoutResId);
    }

    @Override
    public int getColor(int resId) {
        throw new RuntimeException("can not find color resource by value " + resId);
    }

    @Override
    public Drawable getDrawable(int resId) {
        return getDrawable(resId, null);
    }

    @Override
    public Drawable getDrawable(int resId, Bitmap.Config config) {
        Drawable result = null;
        // A null or empty path yields null and nothing is cached. A missing file gives a null
        // stream, which decodeStreamDrawable turns into null, and cacheDrawable ignores null.
        if (!TextUtils.isEmpty(getDrawablePath(resId))) {
            InputStream inputStream = openPluginFile(getDrawablePath(resId));
            result = DrawableUtil.decodeStreamDrawable(inputStream, config);
            ResManager.getInstance().cacheDrawable(resId, result);
        }
        return result;
    }

    @Override
    public String getString(int resId) {
        throw new RuntimeException("can not find string resource by value " + resId);
    }

    @Override
    public InputStream openRawResource(int resId) {
        return openPluginFile(getRawPath(resId));
    }

    @Override
    public InputStream openAssets(Integer pluginid, String name) {
        // The name is used as given, relative to pluginFile, e.g. "assets/a.json" opens
        // pluginFile/assets/a.json.
        return openPluginFile(name);
    }


    protected String getDrawablePath(int resId) {
        throw new RuntimeException("can not find drawable resource by value " + resId);
    }

    protected String getRawPath(int resId) {
        throw new RuntimeException("can not find raw resource by value " + resId);
    }

    private InputStream openPluginFile(String name) {
        // Returns null rather than throwing when the file cannot be opened.
        File file = new File(pluginFile + File.separator + name);
        FileInputStream fip = null;
        try {
            fip = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fip;
    }

    public int detectRootType(ViewGroup viewGroup) {
        // Subclasses count as their parent, e.g. a ScrollView is a FrameLayout and gives
        // ROOT_FRAME. A null group gives ROOT_OTHER.
        if (viewGroup instanceof AbsoluteLayout) {
            return ROOT_ABSOLUTE;
        } else if (viewGroup instanceof RelativeLayout) {
            return ROOT_RELATIVE;
        } else if (viewGroup instanceof FrameLayout) {
            return ROOT_FRAME;
        } else if (viewGroup instanceof LinearLayout) {
            return ROOT_LINEAR;
        }
        return ROOT_OTHER;
    }

    /**
     * Stored for subclasses; the methods of this class do not read them.
     */
    public void init(Context context, Resources resources) {
        this.context = context;
        this.resources = resources;
    }
}
