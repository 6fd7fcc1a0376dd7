/*
 * Renders an activity's decor view into a bitmap and writes it as a PNG file in the app's cache
 * directory. Once writing has started, the bitmap is freed and the stream closed on both success
 * and failure.
 */
package com.tencent.ktsdk.common.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.ktsdk.common.log.TVCommonLog;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenCapUtils {
    private static final String TAG = "ScreenCapUtils";

    /** Draws the activity's window into a PNG in its cache folder and returns the file, or null. */
    public static File startScreenCap(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A view that has not been laid out yet measures 0, and createBitmap refuses a zero size,
        // so each side is at least one pixel.
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The millisecond timestamp gives each capture its own file name unless two captures fall
        // in the same millisecond.
        File file = new File(activity.getCacheDir(), "screencap_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // For PNG the quality of 100 has no effect, because the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            TVCommonLog.i(TAG, "screen cap saved: " + file.getAbsolutePath());
            return file;
        } catch (Exception e) {
            TVCommonLog.e(TAG, "screen cap failed: " + e.toString());
            return null;
        } finally {
            // Recycling after compress frees the pixel memory at once; the bitmap must not be used
            // afterwards.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
