package org.syvobex.colorart.library;

import android.graphics.Bitmap;

/**
 * The name the account poster uses for the image colours of b.
 */
public class ColorArt extends b {

    public ColorArt(Bitmap bitmap) {
        super(bitmap);
    }
}
