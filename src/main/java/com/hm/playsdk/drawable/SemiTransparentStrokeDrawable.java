/*
 * Drawable with a fill and a scaled 1-unit border, both given as #AARRGGBB colors whose alpha
 * bytes are below full, so both are partly see-through.
 */
package com.hm.playsdk.drawable;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.telvino.lib.uisdk.util.ScaleUtil;

public class SemiTransparentStrokeDrawable extends GradientDrawable {

	public SemiTransparentStrokeDrawable() {
		int strokeWidth = ScaleUtil.scale(1);// 边框宽度
		int strokeColor = Color.parseColor("#50000000");
		setColor(Color.parseColor("#26000000"));
		setStroke(strokeWidth, strokeColor);
	}
}
