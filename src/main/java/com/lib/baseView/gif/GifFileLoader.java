/*
 * Builds a cache path in a gif folder under the app's cache directory and hands the url, that path
 * and the md5 to FileDownloader, which reports to the listener.
 */
package com.lib.baseView.gif;

import android.content.Context;

import com.lib.util.download.FileDownloader;
import com.lib.util.download.FileLoadListener;

import java.io.File;

/**
 * Fetches a GIF file into the app's cache folder and hands its bytes to the listener; a file
 * already cached under the same md5 is read from disk.
 */
public class GifFileLoader {

    public static void load(Context context, String url, String md5, FileLoadListener listener) {
        File dir = new File(context.getCacheDir(), "gif");
        dir.mkdirs();
        // The file name is the url's hash code in hex plus .gif, so the same url always maps to
        // the same cache file.
        String path = new File(dir, Integer.toHexString(url.hashCode()) + ".gif").getAbsolutePath();
        // The check flag is true only when an md5 is given.
        FileDownloader.downloadWithCallback(url, url, path, md5, md5 != null, listener, null);
    }
}
