/*
 * Decodes bitmaps from resource ids, streams or file paths and wraps them as Drawables, using a
 * NinePatchDrawable when the bitmap carries a nine-patch chunk. All decodes share one static
 * BitmapFactory.Options, built on first use. Its target density is 240 times the scale set through
 * setScale or setScaleByWidth, so every image is resized by that scale.
 */
package com.plugin.res;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DrawableUtil {

    private static final int BUFFER_SIZE = 1024 * 32;
    private static final String TAG = "DrawableUtil";
    /**
     * Read only when decodeOptions is first built, so it must be set before the first decode to
     * take effect.
     */
    private static double scale = 1.0;
    private static BitmapFactory.Options decodeOptions = null;

    public static void setScaleByWidth(int algorithmWidth) {
        // Scale is relative to a 1920-wide layout, e.g. 960 gives 0.5 and 3840 gives 2.0.
        scale = algorithmWidth / 1920.0;
    }

    public static void setScale(double s) {
        scale = s;
    }

    static Drawable decodeResourceDrawable(Resources res, int sid) {
        return decodeResourceDrawable(res, sid, null);
    }

    static Drawable decodeResourceDrawable(Resources res, int sid, Bitmap.Config config) {
        if (sid > 0) {
            Bitmap bitmap = decodeResourceBitmap(res, sid, config);
            if (bitmap != null) {
                return toDrawable(bitmap);
            }
        }
        return null;
    }

    /*
        根据输入流获取drawable
     */
    public static Drawable decodeStreamDrawable(InputStream input) {
        return decodeStreamDrawable(input, null);
    }

    public static Drawable decodeStreamDrawable(InputStream input, Bitmap.Config config) {
        try {
            // With scale 0.5 the target density is (int)(240 * 0.5) = 120, so a 200×100 image
            // decodes to 100×50.
            if (decodeOptions == null) {
                decodeOptions = new BitmapFactory.Options();
                decodeOptions.inDensity = 240;
                decodeOptions.inScreenDensity = (int) (decodeOptions.inDensity * scale);
                decodeOptions.inTargetDensity = (int) (decodeOptions.inDensity * scale);
            }
            if (config != null) {
                // Once set, the config stays in the shared options for every later decode,
                // including calls that pass null and decodeFileDrawable.
                decodeOptions.inPreferredConfig = config;
            }
            if (input != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(input, null, decodeOptions);
                return toDrawable(bitmap);
            }
        } catch (Exception e) {
            Log.d(TAG, "getCompatibleDrawable error,type is InputStream, err : " + e);
        } finally {
            // The stream is closed here in every case, so callers must not reuse it.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /*
        根据图片路径获取drawable
     */
    public static Drawable decodeFileDrawable(String path) {
        Drawable drawable = null;
        InputStream inputStream = null;
        try {
            if (decodeOptions == null) {
                decodeOptions = new BitmapFactory.Options();
                decodeOptions.inDensity = 240;
                decodeOptions.inScreenDensity = (int) (decodeOptions.inDensity * scale);
                decodeOptions.inTargetDensity = (int) (decodeOptions.inDensity * scale);
            }
            // Takes no config, so the file decodes with whatever inPreferredConfig the shared
            // options last held. A missing file or a decode error returns null.
            inputStream = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
            drawable = toDrawable(bitmap);
        } catch (Exception e) {
            Log.d(TAG, "getCompatibleDrawable error,type is filePath, err : " + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    /*
        根据res+id 创建bitmap
     */
    private static Bitmap decodeResourceBitmap(Resources res, int sid, Bitmap.Config config) {
        Bitmap bitmap = null;
        try {
            if (null == decodeOptions) {
                decodeOptions = new BitmapFactory.Options();
                decodeOptions.inDensity = 240;
                decodeOptions.inScreenDensity = (int) (decodeOptions.inDensity * scale);
                decodeOptions.inTargetDensity = (int) (decodeOptions.inDensity * scale);
            }
            if (config != null) {
                decodeOptions.inPreferredConfig = config;
            }
            // Since inDensity and inTargetDensity are already non-zero, decodeResource keeps them
            // instead of taking the densities of the resource folder and the display. Any
            // exception returns null.
            bitmap = BitmapFactory.decodeResource(res, sid, decodeOptions);
        } catch (Exception e) {
            Log.d(TAG, "getCompatibleDrawable error,type is res+id, err : " + e);
        }
        return bitmap;
    }

    /*
        创建drawable
     */
    private static Drawable toDrawable(Bitmap bitmap) {
        try {
            if (null != bitmap) {
                byte[] chunk = bitmap.getNinePatchChunk();
                // Bitmaps whose chunk passes this check keep their stretchable regions. Others are
                // wrapped as a plain BitmapDrawable, and a null bitmap yields null.
                if (NinePatch.isNinePatchChunk(chunk)) {
                    NinePatch patch = new NinePatch(bitmap, chunk, null);
                    return new NinePatchDrawable(patch);
                } else {
                    return new BitmapDrawable(bitmap);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "createDrawable error, err : " + e);
        }
        return null;
    }
}
