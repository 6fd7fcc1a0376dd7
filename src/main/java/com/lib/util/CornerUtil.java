/*
 * Only hides views, and a null view is ignored.
 */
package com.lib.util;

import android.view.View;

/**
 * Corner marks of posters.
 */
public class CornerUtil {
    /** Hides the corner mark over an avatar. */
    public static void hideAvatarCorner(View cornerView) {
        if (cornerView != null) {
            // Uses GONE rather than INVISIBLE, so the mark takes no layout space.
            cornerView.setVisibility(View.GONE);
        }
    }
}
