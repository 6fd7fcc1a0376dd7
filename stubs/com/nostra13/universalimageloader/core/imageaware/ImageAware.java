// Stand-in for the outside image loader library (com.nostra13 universal-image-loader, modified copy): the target a loaded image goes to.
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface ImageAware {
    /** Target size in pixels; 0 when unknown. */
    int getWidth();

    int getHeight();

    /** The view, or null once it is gone or when there is none. */
    View getWrappedView();

    boolean isCollected();

    /** Identity of the target: two awares of the same view share it. */
    int getId();

    boolean setImageDrawable(Drawable drawable);

    boolean setImageBitmap(Bitmap bitmap);
}
