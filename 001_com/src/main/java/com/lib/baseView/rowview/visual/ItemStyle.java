package com.lib.baseView.rowview.visual;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.quadarix.rowreuse.data.ItemData;

/**
 * Visual rules for row items; the star mode flag picks which highlight and shadow set applies.
 */
public interface ItemStyle {

    /**
     * Turns the text after a "medusa_default:" prefix into the URL to load; an empty or null
     * result shows the placeholder.
     */
    String formatLabel(String label);

    Drawable getHighlightDrawable(boolean isStarMode);

    Drawable getShadowDrawable(boolean isStarMode);

    Rect getHighlightRect(boolean isStarMode);

    Rect getShadowRect(boolean isStarMode);

    boolean isSelectable();

    int getSpacing(ItemData item);

}
