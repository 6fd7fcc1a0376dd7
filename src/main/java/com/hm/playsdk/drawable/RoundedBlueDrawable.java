/*
 * Solid fill drawable in one fixed hex color, with a corner radius of 6 units passed through
 * ScaleUtil.scale.
 */
package com.hm.playsdk.drawable;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.telvino.lib.uisdk.util.ScaleUtil;

public class RoundedBlueDrawable extends GradientDrawable {

	public RoundedBlueDrawable() {
		int corner = ScaleUtil.scale(6);
		int color = Color.parseColor("#1e7fff");
		setColor(color);
		setCornerRadius(corner);
	}
}
