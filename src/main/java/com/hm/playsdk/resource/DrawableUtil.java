/*
 * Loads images from the assets folder "playdrawable/" as Drawables. File names containing ".9." go
 * through DrawableParser and all others become a BitmapDrawable. Up to ten results are kept in a
 * static cache that evicts the earliest inserted name first. The setter helpers put a drawable on
 * a FocusImageView as its image, or on any other view as its background, and log errors instead of
 * throwing. The class also styles text views, looks up string resources by name, and walks the
 * parent chain to the enclosing PlayerView.
 */
package com.hm.playsdk.resource;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;

import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.resource.ninepatch.DrawableParser;
import com.hm.playsdk.util.PlayUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 负责加载assets目录中的图片
 */

public class DrawableUtil {

    public static FocusManagerLayout getManagerLayout() {
        return PlayInfoCenter.getManagerLayout();
    }

    /**
     * Set managerLayout.
     *
     * @param managerLayout the managerLayout to set
     */
    public static void setManagerLayout(FocusManagerLayout managerLayout) {
        PlayInfoCenter.setManagerLayout(managerLayout);
    }

    /**
     * The map gives lookup by file name, and drawableKeys records insertion order for eviction.
     * Both must change together.
     */
    private static HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();
    private static List<String> drawableKeys = new ArrayList<String>();

    /**
     * Once ten names are cached, each newly cached load first drops the oldest entry.
     */
    private static int cacheSize = 10;

    /**
     * 删除本地的cache缓存
     */
    public static void clearCache() {
        drawableCache.clear();
        drawableKeys.clear();
    }

    /**
     * 从assets文件中加载图片
     */
    public static void setImageFromAssets(Context context, View fosusImageView, String fileName) {
        setImageFromAssets(context, fosusImageView, fileName, true);
    }

    /**
     * 从assets中读取图片
     *
     * @param cache 是否缓存此对象
     */
    public static void setImageFromAssets(Context context, View v, String fileName, boolean cache) {
        try {

            if (v instanceof FocusImageView) {
                ((FocusImageView) v).setImageDrawable(loadDrawable(context, fileName, cache));

            } else {
                // Views that are not a FocusImageView receive the drawable as their background.
                v.setBackgroundDrawable(loadDrawable(context, fileName, cache));

            }
        } catch (Exception e) {
            // Failures, including a null view, are logged and otherwise ignored.
            PlayUtil.errorLog("set img error", e);

        }
    }

    /**
     * 将已有的Drawable设置到控件上
     */
    public static void setImageDrawable(Context context, View v, Drawable drawable) {
        try {

            if (v instanceof FocusImageView) {
                ((FocusImageView) v).setImageDrawable(drawable);

            } else {
                v.setBackgroundDrawable(drawable);

            }
        } catch (Exception e) {
            PlayUtil.errorLog("set img error", e);

        }
    }

    /**
     * 从assets中加载Drawable对象(.9图片单独解析),并实现缓存
     *
     * @param cache 是否缓存此对象
     */
    @SuppressWarnings("deprecation")
    public static Drawable loadDrawable(Context context, String fileName, boolean cache) {
        // 取缓存
        if (cache && drawableCache.containsKey(fileName)) {
            // A hit does not move the name in drawableKeys, so eviction is first-in-first-out.
            // After caching a through j, reading a and then loading k still evicts a.
            return drawableCache.get(fileName);
        }
        // 没有命中从assets中读取
        Drawable cacheDr = null;
        InputStream stream = null;
        try {
            stream = context.getAssets().open("playdrawable/" + fileName);
            // For example, "bg.9.png" is parsed as a nine-patch, while "bg.png" is decoded as a
            // plain bitmap.
            if (fileName.contains(".9.")) {

                DrawableParser parser = DrawableParser.create(context, stream);
                cacheDr = parser.createDrawable(context.getResources(), fileName);
            } else {
                cacheDr = new BitmapDrawable(stream);
            }
            // 添加到缓存
            if (cache) {
                // This point is reached only on a cache miss, so a name is never added twice. A
                // load that threw skips caching entirely.
                if (drawableKeys.size() >= cacheSize) {
                    // 超过中限制，从map中删除
                    String ful = drawableKeys.remove(0);
                    drawableCache.remove(ful);
                }
                drawableCache.put(fileName, cacheDr);
                drawableKeys.add(fileName);
            }
        } catch (Exception e) {
            // When opening or decoding fails, nothing is cached and the method returns null.
            PlayUtil.errorLog("parse " + fileName + " error", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return cacheDr;
    }

    public static Drawable loadDrawable(Context context, String fileName) {
        return loadDrawable(context, fileName, true);
    }

    /**
     * 生成标准样式的文字
     *
     * @return FocusTextView
     */
    public static FocusTextView createTextView(Context context, int textColor, String content, int fontHeight) {
        FocusTextView result = new FocusTextView(context);

        styleTextView(result, textColor, content, fontHeight);
        return result;
    }

    /**
     * 对已存在的textView样式
     */
    public static void styleTextView(FocusTextView view, int textColor, String content, int fontHeight) {
        view.setTextColor(textColor);
        view.setIncludeFontPadding(false);
        view.setSingleLine();
        view.setText(content);
        // The size is in raw pixels, so fontHeight is a pixel count, not sp.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight);
    }

    /**
     * 利用字符串的标示，获取对应资源文件的id
     */
    public static int getStringId(Context context, String name) {
        int id = 0;
        try {
            // getIdentifier returns 0 when no string resource has this name.
            id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        } catch (Exception e) {
        }

        return id;
    }

    public static String getStringByName(Context context, String name) {
        String result = "";
        try {
            // An id of 0 makes getString throw, which is caught, so an unknown name yields "".
            result = context.getResources().getString(getStringId(context, name));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 向上递归找PlayerView
     */
    public static PlayerView findPlayerView(View v) {
        if (v == null) {
            return null;
        } else if (v instanceof FocusManagerLayout) {
            return null;
        } else if (v instanceof PlayerView) {
            return (PlayerView) v;
        } else {
            ViewParent parent = v.getParent();
            // A parent that is not a View, such as the top of the hierarchy, ends the search with
            // null.
            if (parent instanceof View) {
                return findPlayerView((View) parent);
            } else {
                return null;
            }
        }
    }

}
