/*
 * Uses the platform GradientDrawable, setting its fill colour and one corner radius once at
 * construction.
 */
package com.lib.baseView.rowview.drawable;

import android.graphics.drawable.GradientDrawable;

/**
 * Rectangle of one colour with all corners rounded by the same radius.
 */
public class RoundRectDrawable extends GradientDrawable {

    public RoundRectDrawable(int color, int radius) {
        setColor(color);
        setCornerRadius(radius);
    }
}
