/*
 * Drawable whose only setting is a fill color with zero alpha, so it draws nothing visible.
 */
package com.hm.playsdk.drawable;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class TransparentDrawable extends GradientDrawable {

	public TransparentDrawable() {
		setColor(Color.parseColor("#00000000"));
	}
}
