/*
 * Draws rounded-corner copies of bitmaps and leaves the source untouched.
 */
package com.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Bitmap shapes.
 */
public class BitmapUtils {
    /** A copy of the bitmap with its corners rounded by the radius. */
    public static Bitmap getRoundBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        // The output is always ARGB_8888, whatever the source's config, so the cut-off corners can
        // stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The CLAMP tiling never shows because the rectangle matches the bitmap's size exactly.
        // The shader only paints the source pixels into the rounded shape.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }
}
