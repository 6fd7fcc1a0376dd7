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


    /** Whether the page showing the items is in front; players in posters wait until it is. */
    default boolean isResumed() {
        return true;
    }

    /** Rich style draws the poster layers, tags and marks; the plain style only the image. */
    default boolean isRichStyle() {
        return false;
    }

    default boolean isShowTitle() {
        return true;
    }

    /** Corner radius of the item's poster, 0 for square corners. */
    default int getCornerRadius(ItemData item) {
        return 0;
    }

    /** Which corners of the item's poster are rounded, 0 for none. */
    default int getRoundType(ItemData item) {
        return 0;
    }

    /** Room around the poster content that the focus frame covers. */
    default Rect getContentPadding(boolean isCircle) {
        return getHighlightRect(isCircle);
    }
}
