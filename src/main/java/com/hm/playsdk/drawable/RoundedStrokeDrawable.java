/*
 * Rounded-rectangle drawable that has only a border: a scaled 6-unit corner radius and a scaled
 * 2-unit stroke in a fixed color, with no fill color set.
 */
package com.hm.playsdk.drawable;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.telvino.lib.uisdk.util.ScaleUtil;

public class RoundedStrokeDrawable extends GradientDrawable {

    public RoundedStrokeDrawable() {
        int corner = ScaleUtil.scale(6);
        int strokeWidth = ScaleUtil.scale(2);// 边框宽度
        int strokeColor = Color.parseColor("#FFFFFF");
        setCornerRadius(corner);
        setStroke(strokeWidth, strokeColor);
    }
}
