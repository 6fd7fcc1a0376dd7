/*
 * Rectangle background drawable filled with a linear gradient from one fixed hex color to another.
 * No orientation is set, so GradientDrawable draws it top to bottom.
 */
package com.hm.playsdk.drawable;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class BlueGradientDrawable extends GradientDrawable {

    public BlueGradientDrawable() {
        setShape(GradientDrawable.RECTANGLE);
        setLevel(7500);
        setGradientType(GradientDrawable.LINEAR_GRADIENT);
        int startColor = Color.parseColor("#183e7e");
        int endColor = Color.parseColor("#3560a9");
        int[] colors = {startColor, endColor};
        setColors(colors);
    }
}
