/*
 * Lazily created shared ItemStyle that picks star or common highlight and shadow drawables from
 * ResManager and returns fixed frame rects for each mode. Every label is blanked and every item
 * gets the same spacing.
 */
package com.lib.baseView.rowview.visual;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.common.R;
import com.quadarix.rowreuse.data.ItemData;
import com.plugin.res.ResManager;

public class DefaultItemStyle implements ItemStyle {

    /**
     * The same Rect objects go to every caller, so changing one changes it for all users of the
     * shared instance.
     */
    private Rect commonHighlightRect = new Rect(47, 16, 47, 89);
    private Rect commonShadowRect = new Rect(15, 7, 15, 24);
    private Rect starHighlightRect = new Rect(45, 13, 45, 87);
    private Rect starShadowRect = new Rect(15, 7, 15, 24);

    private DefaultItemStyle() {

    }

    private static DefaultItemStyle instance;

    /**
     * Creates the instance on the first call and returns that one afterwards.
     */
    public static DefaultItemStyle getInstance(){
        if(instance == null){
            instance = new DefaultItemStyle();
        }
        return instance;
    }


    /**
     * PosterLoader passes "medusa_default:" url text here, so with this style such urls become
     * empty and show the placeholder.
     */
    @Override
    public String formatLabel(String label) {
        return "";
    }


    @Override
    public Drawable getHighlightDrawable(boolean isStarMode) {
        if(isStarMode){
            return ResManager.getInstance().getDrawable(R.drawable.star_item_highlighted);
        } else {
            return ResManager.getInstance().getDrawable(R.drawable.common_item_highlighted);
        }
    }

    @Override
    public Drawable getShadowDrawable(boolean isStarMode) {
        if(isStarMode){
            return ResManager.getInstance().getDrawable(R.drawable.star_item_shadow);
        } else {
            return ResManager.getInstance().getDrawable(R.drawable.common_item_shadow);
        }
    }


    @Override
    public Rect getHighlightRect(boolean isStarMode) {
        return isStarMode ? starHighlightRect : commonHighlightRect;
    }

    @Override
    public Rect getShadowRect(boolean isStarMode) {
        return isStarMode ? starShadowRect : commonShadowRect;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Ignores the item: every item is spaced by 8 scaled units.
     */
    @Override
    public int getSpacing(ItemData item) {
        return ScaleUtil.scale(8);
    }
}
