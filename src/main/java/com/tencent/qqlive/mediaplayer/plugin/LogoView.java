/*
 * An ImageView that also keeps the Bitmap last passed to setLogoBitmap. setLogoBitmap only stores
 * that reference and does not put the bitmap on the view. Code that draws the logo elsewhere reads
 * it back with getBitmap().
 */
package com.tencent.qqlive.mediaplayer.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** The view of one logo; it keeps the loaded image so the logo can also be drawn onto a surface. */
public class LogoView extends ImageView {
    private Bitmap bitmap;

    public LogoView(Context context) {
        super(context);
    }

    public void setLogoBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
