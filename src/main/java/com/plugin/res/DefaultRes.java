/*
 * Serves the host's resources straight from a Context and its Resources; ResManager reads it back
 * as the provider registered under id 0x7f. Layouts, colors, strings and raw streams pass through
 * to the framework, while drawables are split by isXmlDrawable into framework-loaded ones and
 * bitmaps decoded by DrawableUtil. Only the decoded bitmaps go into ResManager's shared cache, and
 * assets open from the Resources' AssetManager.
 */
package com.plugin.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;

/**
 * Delegates requests to the Context and Resources passed in the constructor.
 */
public final class DefaultRes implements ResProvider {

    private final Context context;
    private final Resources resources;

    public DefaultRes(Context context, Resources resources) {
        this.context = context;
        this.resources = resources;
    }

    /**
     * Package-private so ResManager.getResources can hand out the host's Resources.
     */
    Resources getResources() {
        return resources;
    }

    @Override
    public View inflate(int layoutResId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layoutResId,root,attachToRoot);
    }

    @Override
    public int getColor(int resId) {
        return resources.getColor(resId);
    }

    @Override
    public Drawable getDrawable(int resId) {
        return getDrawable(resId, null);
    }

    @Override
    public Drawable getDrawable(int resId, Bitmap.Config config) {
        // XML drawables and color values go through Resources, which builds the matching Drawable
        // type. Everything else is decoded as a bitmap with DrawableUtil's shared options, so
        // scaling and config apply, and is then cached by id. The bitmap branch decodes with
        // context.getResources(), not the resources field.
        boolean isxmlDrawable = isXmlDrawable(resId);
        Drawable drawable;
        if (isxmlDrawable) {
            drawable = resources.getDrawable(resId);
        } else {
            drawable = DrawableUtil.decodeResourceDrawable(context.getResources(), resId, config);
            ResManager.getInstance().cacheDrawable(resId, drawable);
        }
        return drawable;
    }

    @Override
    public String getString(int resId) {
        return resources.getString(resId);
    }

    @Override
    public InputStream openRawResource(int resId) {
        return resources.openRawResource(resId);
    }

    @Override
    public InputStream openAssets(Integer pluginId, String name) {
        InputStream inputStream = null;
        try {
            String filePath = name;
            // Strips an "assets/" prefix because AssetManager paths start at the assets root, e.g.
            // "assets/img/a.png" opens "img/a.png". Any failure returns null.
            if (name.contains("assets")) {
                filePath = filePath.replace("assets/", "");
            }
            inputStream = resources.getAssets().open(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    @Override
    public String getResPath(Integer pluginid) {
        return null;
    }

    private boolean isXmlDrawable(int resId) {
        boolean isXmlDrawable = true;
        try {
            TypedValue typedValue = new TypedValue();
            resources.getValue(resId, typedValue, true);
            // color values are loaded through Resources like xml drawables
            if (typedValue.type < TypedValue.TYPE_INT_COLOR_ARGB8
                    || typedValue.type > TypedValue.TYPE_INT_COLOR_RGB4) {
                // For any non-color type the file path decides, e.g. "res/drawable/bg.xml" gives
                // true and "res/drawable/bg.png" gives false. Any exception leaves the default
                // true, so the id is handed to resources.getDrawable.
                isXmlDrawable = typedValue.string.toString().endsWith(".xml");
            }
        } catch (Exception e) {
            Log.e("DefaultRes", "drawable invalid error : " + e + ",,,resId = " + resId);
        }
        return isXmlDrawable;
    }

}
