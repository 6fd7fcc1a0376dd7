/*
 * Sets an image on any View from one of three sources, tried in order: a positive resource id,
 * then an asset named name + ".png" decoded by DrawableUtil, then ResManager.getFileDrawable. For
 * that last step, a fallback name is looked up in drawableNames. An ImageView gets the image as
 * its content, and any other view gets it as its background. The drawableNames map is the only
 * state, so addDrawableName must fill an entry before a loadImage call that names it.
 */
package com.lib.resource;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.plugin.res.DrawableUtil;
import com.plugin.res.ResManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Puts an image on a view: first a resource id, then a PNG from the app's assets, then a file
 * drawable through ResManager.
 */
public class LocalImageLoader {
    /**
     * Maps a default-drawable name to the real name passed to ResManager; a missing entry gives
     * null.
     */
    private Map<String, String> drawableNames = new HashMap<>();
    public LocalImageLoader() {
    }

    /**
     * A later call with the same name replaces the earlier value.
     */
    public void addDrawableName(String name, String value) {
        drawableNames.put(name, value);
    }

    public void loadImage(View view, String name, int drawable, String defaultDrawable) {
        // A positive resource id wins; name and defaultDrawable are ignored.
        if(drawable > 0) {
            if(view instanceof ImageView) {
                ((ImageView) view).setImageResource(drawable);
            } else {
                view.setBackgroundResource(drawable);
            }
            return;
        }

        // First load resource in the current apk. If failed, load resource in the dynamic package.
        if(!loadAssetImage(view, name)) {
            // The lookup runs even when name is empty. An unknown or null defaultDrawable gives
            // null, which is passed on to ResManager unchanged.
            String realDefaultDrawable = drawableNames.get(defaultDrawable);
            if(!TextUtils.isEmpty(name)) {
                Drawable d = ResManager.getInstance().getFileDrawable(name, realDefaultDrawable);
                // When ResManager returns null, the view keeps whatever image it already had.
                if(d != null) {
                    if(view instanceof ImageView) {
                        ((ImageView) view).setImageDrawable(d);
                    } else {
                        view.setBackgroundDrawable(d);
                    }
                }
            }
        }
    }

    private boolean loadAssetImage(View view, String name) {
        boolean ret = false;
        try {
            // Opens name + ".png", so name must come without the extension; a null name looks up
            // "null.png".
            InputStream is = view.getContext().getAssets().open(name + ".png");
            Drawable d = DrawableUtil.decodeStreamDrawable(is);
            if(d != null) {
                if(view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(d);
                } else {
                    view.setBackgroundDrawable(d);
                }
            }
            // Set even when decoding gives null, so the ResManager fallback runs only when opening
            // the asset throws IOException.
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
