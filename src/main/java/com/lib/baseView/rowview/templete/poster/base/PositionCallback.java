package com.lib.baseView.rowview.templete.poster.base;

import android.graphics.Rect;

/**
 * Reports where an item sits by its layout index and whether it is visible.
 */
public interface PositionCallback {
    /**
     * @param isVisible    是否是可见
     * @param layoutIndex 位置索引
     * @param rect         其所抽象的坐标Rect
     */
    void onItemPositionChanged(boolean isVisible, int layoutIndex, Rect rect);
}
