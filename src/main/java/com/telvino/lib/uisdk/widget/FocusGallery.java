/*
 * Thin subclass of the platform's deprecated Gallery that only forwards the three standard view
 * constructors, so layouts can inflate it and other widgets can extend it.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A horizontally scrolling gallery of the focus widgets; the player's PlayFocusGallery builds on it.
 */
@SuppressWarnings("deprecation")
public class FocusGallery extends Gallery {

    public FocusGallery(Context context) {
        super(context);
    }

    public FocusGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
