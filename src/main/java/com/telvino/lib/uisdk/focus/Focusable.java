/*
 * A focus target supplies FocusParams, item and padding rectangles and its scrolling state, and
 * receives its drawer and FocusItem.
 */
package com.telvino.lib.uisdk.focus;

import android.graphics.Rect;

import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;

public interface Focusable {

    boolean canInside();

    FocusParams getFocusParams();

    Rect getItemRect();

    Rect getPaddingRect();

    boolean isScrolling();


    void postDrawerAndItem(BaseFocusDrawer animatedFocusDrawer, FocusItem item);
}
