/*
 * Wraps an Android Drawable that paints the focus highlight, passing bounds, alpha and drawing on
 * to it. Both constructors guarantee a non-null drawable: they throw IllegalArgumentException for
 * a null context, a null drawable or a resource id of zero or less.
 */
package com.telvino.lib.uisdk.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class FocusDrawable {

    public int alpha = 0;
    public Drawable drawable;

    public FocusDrawable(Context context, int resId) {
        if (context == null) {
            throw new IllegalArgumentException("The context can not be  null!!!");
        }

        if (resId <= 0) {
            throw new IllegalArgumentException("The resId must more than zero(0)!!!");
        }

        drawable = context.getResources().getDrawable(resId);
    }

    public FocusDrawable(Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException("The drawable can not be  null!!!");
        }
        this.drawable = drawable;
    }

    public void setAlpha(int alpha) {
        this.drawable.setAlpha(alpha);
        this.alpha = alpha;
    }

    public int getAlpha() {
        // Drawable.getAlpha is read only above KITKAT. On KITKAT and older, the value last passed
        // to setAlpha is returned, which is 0 before any call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return drawable.getAlpha();
        } else {
            return this.alpha;
        }
    }

    public void setBounds(Rect bounds) {
        drawable.setBounds(bounds);
    }

    public Rect getBounds() {
        return drawable.getBounds();
    }

    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }


}
