/*
 * Focus gallery whose setHasOverlappingRendering flag switches custom child drawing order on or
 * off.
 */
package com.hm.playsdk.viewModule.baseview;

import android.content.Context;
import android.util.AttributeSet;

import com.telvino.lib.uisdk.widget.FocusGallery;

public class PlayFocusGallery extends FocusGallery {

    public PlayFocusGallery(Context context) {
        super(context);
    }

    public PlayFocusGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayFocusGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHasOverlappingRendering(boolean hasOverlappingRendering) {
        // With true, the ViewGroup asks getChildDrawingOrder for the order in which to draw its
        // children; with false, they draw in index order.
        if (hasOverlappingRendering) {
            setChildrenDrawingOrderEnabled(true);
        } else {
            setChildrenDrawingOrderEnabled(false);
        }
    }
}
