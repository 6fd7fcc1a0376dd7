/*
 * Supplies one shared visual style for home row items. Image labels are resolved against the
 * resource package location, and spacing is a fixed scaled value. Highlight drawables and padding
 * rectangles depend on the reflect flag, and no shadow is drawn. Items are not selectable until
 * setEnabled(true) is called.
 */
package com.app.launcher.viewpresenter.base;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.baseView.rowview.visual.ItemStyle;
import com.lib.entry.R;
import com.quadarix.rowreuse.data.ItemData;
import com.plugin.res.ResManager;

public class HomeItemStyle implements ItemStyle {
    private static HomeItemStyle self;
    private boolean enabled;

    /**
     * Highlight insets when reflect is false, with focusedRect used when it is true; the same Rect
     * objects are returned every time, so all callers share them.
     */
    private Rect normalRect = new Rect(29, 17, 29, 53);
    private Rect focusedRect = new Rect(25, 15, 25, 52);


    private HomeItemStyle() {
    }

    public static HomeItemStyle getInstance() {
        if (self == null) {
            self = new HomeItemStyle();
        }

        return self;
    }

    @Override
    public String formatLabel(String label) {
        String resPath = ResManager.getInstance().getResPath(34);
        if(resPath.startsWith("file:///android_asset/")) {
            return "assets://home_img/" + label;
        } else {
            return "file://" + resPath + "/assets/home_img/" + label;
        }
    }

    @Override
    public int getSpacing(ItemData item) {
        // Every item gets the same spacing, and the item argument is not consulted.
        return ScaleUtil.scale(20);
    }

    @Override
    public Drawable getHighlightDrawable(boolean reflect) {
        return reflect ? ResManager.getInstance().getDrawable(R.drawable.common_actors_focused) : ResManager.getInstance().getDrawable(R.drawable.common_normal_focused);
    }

    @Override
    public Drawable getShadowDrawable(boolean reflect) {
        return null;
    }

    @Override
    public Rect getHighlightRect(boolean reflect) {
        return reflect ? focusedRect : normalRect;
    }

    @Override
    public Rect getShadowRect(boolean reflect) {
        return null;
    }

    @Override
    public boolean isSelectable() {
        return enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
