/*
 * Adds nothing to RoundRectDrawable; colour and radius pass straight through.
 */
package com.lib.baseView.rowview.drawable;

/**
 * The rounded rectangle background under the name the short video list uses.
 */
public class RoundedBackgroundDrawable extends RoundRectDrawable {

    public RoundedBackgroundDrawable(int color, int radius) {
        super(color, radius);
    }
}
