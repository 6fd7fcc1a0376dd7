/*
 * Resolves the app's private files and cache folders from a Context, giving null instead of
 * failing when the context is null; getCacheDir also makes the named subfolder.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;

import java.io.File;

public class PlayerFileUtils {
    /** The app's files folder, or null without a context. */
    public static File getFilesDir(Context context) {
        return context == null ? null : context.getFilesDir();
    }

    /** A folder of the given name in the app's cache folder, made if missing; null without a context. */
    public static File getCacheDir(Context context, String name) {
        if (context == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), name);
        // The result of mkdirs is not checked; it is false also when the folder already exists.
        dir.mkdirs();
        return dir;
    }
}
