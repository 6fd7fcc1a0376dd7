/*
 * Data for one item: a string tag and a Rect of bounds.
 */
package com.quadarix.rowreuse.data;

import android.graphics.Rect;

public interface ItemData {
    String getTag();
    Rect getBounds();
}
