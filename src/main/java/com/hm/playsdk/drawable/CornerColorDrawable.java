/*
 * Solid-color drawable whose corner shape comes from an int array: an oval, four per-corner radii,
 * or square corners when the array is null or has another length.
 */
package com.hm.playsdk.drawable;

import android.graphics.drawable.GradientDrawable;

/**
 * 纯色圆角背景
 */
public class CornerColorDrawable extends GradientDrawable {

	public CornerColorDrawable(int color, int[] corners, int msgHeight, int msgWidth) {
		if (corners != null) {
			// corners[0] 为 Integer.MAX_VALUE 时绘制为圆形
			if (corners[0] == Integer.MAX_VALUE) {
				setShape(GradientDrawable.OVAL);
				setCornerRadius(Math.min(msgWidth, msgHeight) / 2);
			} else if (corners.length == 4) {
				// Each radius is repeated as an x,y pair in top-left, top-right, bottom-right,
				// bottom-left order, so {8,8,0,0} rounds only the top corners.
				float[] cornerRadii = new float[] { corners[0], corners[0], corners[1], corners[1],
						corners[2], corners[2], corners[3], corners[3] };
				setCornerRadii(cornerRadii);
			}
		}
		setColor(color);
	}
}
