/*
 * Caches remote images as files named by the md5 of their url in the ad folder, and decodes them
 * to bitmaps. getCachedFile deletes and refetches a file whose md5 does not match, then checks
 * again. fetchImage downloads on the calling thread, so none of these methods belongs on the UI
 * thread.
 */
package com.tencent.ads.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;

import java.io.File;
import java.io.InputStream;

/** Ad images and materials: fetched into the ad folder, named by the md5 of their url, and decoded from there. */
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /** The local copy of url, fetched first if it is missing or does not match md5 (when one is given). */
    public static File getCachedFile(String url, String md5) {
        String dir = AdCoreUtils.getAdDirPath();
        // Returns null when the url is empty or the ad folder path is unavailable.
        if (TextUtils.isEmpty(url) || dir == null) {
            return null;
        }
        File file = new File(dir, AdCoreUtils.md5(url));
        // The mismatched file is deleted first because fetchImage does nothing when its path
        // already holds a file.
        if (!matches(file, md5)) {
            file.delete();
            fetchImage(url, file.getPath());
        }
        // Checked again after the fetch, so a failed download or wrong content returns null.
        return matches(file, md5) ? file : null;
    }

    private static boolean matches(File file, String md5) {
        // An empty md5 accepts any existing file; a given md5 is compared case-insensitively.
        return file.isFile() && (TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(AdCoreUtils.md5File(file)));
    }

    /** Saves the image at url to path, unless path already holds it. */
    public static void fetchImage(String url, String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path) || new File(path).isFile()) {
            return;
        }
        InputStream in = AdCoreUtils.openHttpStream(url);
        if (in == null) {
            AdLog.warn(TAG, "fetch failed: " + url);
            return;
        }
        try {
            AdCoreUtils.saveStreamToFile(in, path);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                // already read
            }
        }
    }

    /** The image of url, from its local copy; the second argument is a file path or a backup url. */
    public static Bitmap loadBitmap(String url, String pathOrBackup) {
        // An existing local file is decoded directly, and url is ignored.
        if (!TextUtils.isEmpty(pathOrBackup) && new File(pathOrBackup).isFile()) {
            return BitmapFactory.decodeFile(pathOrBackup);
        }
        File file = getCachedFile(url, null);
        // The backup is tried only when url gave no file and the second argument is an http url.
        if (file == null && AdCoreUtils.isHttpUrl(pathOrBackup)) {
            file = getCachedFile(pathOrBackup, null);
        }
        return file == null ? null : BitmapFactory.decodeFile(file.getPath());
    }
}
