/*
 * A solid, slightly rounded GradientDrawable that can draw only part of the width it is given.
 * setBounds shrinks the right edge by the stored percent whenever that percent is under 100.
 */
package com.lib.baseView.rowview.drawable;

import android.graphics.drawable.GradientDrawable;

import com.telvino.lib.uisdk.util.ScaleUtil;

/**
 * 设置宽度百分比
 */

public class PercentWidthDrawable extends GradientDrawable {

    private float widthPercent = 100;

    public PercentWidthDrawable(int color) {
        super();
        initStyle(color);
    }

    public PercentWidthDrawable(int color, int percent) {
        initStyle(color);
        this.widthPercent = percent;
    }

    private void initStyle(int color) {
        setColor(color);
        setCornerRadius(ScaleUtil.scale(4));


    }

    /**
     * 宽度占比
     * @param percent
     */
    public void setWidthPercent(int percent) {
        // Takes effect only at the next setBounds call.
        this.widthPercent = percent;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The right coordinate is scaled, not the width. Right 400 at 25 gives 100, but left 50
        // with right 450 at 25 gives right 112, a width of 62.
        right = widthPercent < 100 ? (int) (right * (widthPercent / 100)) : right;
        super.setBounds(left, top, right, bottom);
    }
}
