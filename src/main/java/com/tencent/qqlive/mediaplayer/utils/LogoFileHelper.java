/*
 * Returns the path getFilesDir()/folder/key and creates the folder if needed. The file itself is
 * not created. A null context or key gives null.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;

import java.io.File;

/** Where the player keeps a downloaded file: a folder of the app's files by kind, one file per key. */
public class LogoFileHelper {
    public static File getFile(Context context, String folder, String key) {
        if (context == null || key == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        return new File(dir, key);
    }
}
