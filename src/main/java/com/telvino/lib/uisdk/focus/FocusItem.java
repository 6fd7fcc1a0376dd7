/*
 * Per-target focus record pairing a Focusable with its AbstractAnimation, plus public position,
 * scale and bound fields, a drawable and a shown flag. FocusDrawManager builds one, marked shown,
 * when takeFocusItem returns null for a non-null target.
 */
package com.telvino.lib.uisdk.focus;

import com.telvino.lib.uisdk.b.AbstractAnimation;

public class FocusItem{
    public static final int DEFAULT_DISTANCE = 10000;
    public float boundX = DEFAULT_DISTANCE;
    public float boundY = DEFAULT_DISTANCE;

    public float focusX;
    public float focusY;
    public float focusScale;
    private FocusDrawable drawable;
    private boolean shown = false;
    public Focusable target;
    public AbstractAnimation animParams;


    public FocusItem(Focusable target, AbstractAnimation animator) {
        this.target = target;
        this.animParams = animator;
    }

    /**
     * Delegates to the target, so it needs a non-null target.
     */
    public boolean isScrolling() {
        return target.isScrolling();
    }

    public FocusDrawable getDrawable() {
        return drawable;
    }

    public void setDrawable(FocusDrawable drawable) {
        this.drawable = drawable;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;

    }
}
