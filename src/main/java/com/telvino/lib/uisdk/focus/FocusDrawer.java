/*
 * Draws focus before and after its content, reports overlapping rendering and handles
 * integer-range fade animations.
 */
package com.telvino.lib.uisdk.focus;

import android.graphics.Canvas;

public interface FocusDrawer {


    void drawAfterFocus(Canvas canvas);

    void drawBeforeFocus(Canvas canvas);

    boolean hasChildOverlappingRendering();

    void onDrawFadeInAnimation(int from, int to);

    void onDrawFadeOutAnimation(int from, int to);


}
