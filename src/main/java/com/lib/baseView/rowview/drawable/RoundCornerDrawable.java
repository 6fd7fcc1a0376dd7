/*
 * Sets up the parent's rounded fill from either a radii array or a single radius plus a top inset.
 */
package com.lib.baseView.rowview.drawable;

/**
 * Rounded background of one colour; the three-argument form rounds all corners and leaves the top
 * paddingTop pixels empty.
 */
public class RoundCornerDrawable extends GradientBackgroundDrawable {

    public RoundCornerDrawable(int color, int[] radii) {
        super(color, radii);
    }

    public RoundCornerDrawable(int radius, int color, int paddingTop) {
        super(color, new int[]{radius});
        // insetTop is read in draw, so the inset applies from the next draw.
        insetTop = paddingTop;
    }
}
