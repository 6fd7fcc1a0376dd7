/*
 * Sets the orientation and reverse-layout flags it inherits from FocusLayoutManager; VERTICAL
 * without reversal is the default.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;

/**
 * Lays the items out in one row (HORIZONTAL) or one column (VERTICAL).
 */
public class LinearLayoutManager extends FocusLayoutManager {

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }

    public void setReverseLayout(boolean reverseLayout) {
        // requestLayout follows so the new direction takes effect on the next layout pass.
        this.reverseLayout = reverseLayout;
        requestLayout();
    }
}
