/*
 * Fills its shape with a gradient from startColor at the top left to endColor at the bottom right,
 * with all four corners rounded by a radius scaled through ScaleUtil.
 */
package com.lib.baseView.rowview.drawable;

import android.graphics.drawable.GradientDrawable;

import com.telvino.lib.uisdk.util.ScaleUtil;

public class CornerGradientDrawable extends GradientDrawable{


    public CornerGradientDrawable(int startColor, int endColor, int cornerRadius){
        super(Orientation.TL_BR, new int[] { startColor, endColor });
        cornerRadius = ScaleUtil.scale(cornerRadius);
        // Eight values, because each corner takes an x and a y radius.
        setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
    }

}
