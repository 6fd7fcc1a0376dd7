/*
 * Callbacks reporting a poster item's change with a type and empty flag, its layout with a focus
 * drawer, and scrolls with a top height.
 */
package com.app.launcher.viewpresenter.widget.listener;

import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;

public interface PosterEventListener {

    void onItemChanged(int type, int isEmpty);

    void onItemLayout(BaseFocusDrawer drawer, FocusItem focusItem);

    void onItemScrolled(int type, int topHeight);
}
