/*
 * Static helpers: a two-pass bitmap decode that first reads only the image size to pick a sample
 * size, and the rounding-up division by 16 that AnimationEffect uses for its frame bounds.
 */
package com.lib.anim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telvino.lib.uisdk.util.ScaleUtil;

public class BitmapUtil {
    /**
     * Returns null when the file's size cannot be read or decoding throws; exceptions are printed,
     * not rethrown.
     */
    public static Bitmap decodeSampledBitmap(String pathName, int requestedWidth, int requestedHeight, Bitmap.Config config) {
        Bitmap bitmap =null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inDensity = 240;
            options.inScreenDensity = (int) (ScaleUtil.scale * 240.0);
            options.inTargetDensity = (int) (ScaleUtil.scale * 240.0);
            options.inPreferredConfig = config;

            BitmapFactory.decodeFile(pathName, options);

            if (-1 == options.outWidth || -1 == options.outHeight) {
                return bitmap;
            }
            // Takes the smaller of the two ratios, e.g. 1000x600 into 250x200 gives min(4, 3) = 3;
            // ratios below 1 give 0, which BitmapFactory treats as 1. A requested size of 0 throws
            // ArithmeticException, caught below, so null is returned.
            options.inSampleSize = Math.min(options.outWidth / requestedWidth, options.outHeight / requestedHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(pathName,options);
        }catch (Exception e){
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Rounds up for non-negative input: 32 gives 2, 33 gives 3, 0 gives 0.
     */
    public static int ceilDiv16(int value) {
        return value % 16 == 0 ? value / 16 : value / 16 + 1;
    }
}
