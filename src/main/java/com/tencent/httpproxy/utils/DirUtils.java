/*
 * Finds or creates a named folder under the app's private files directory.
 */
package com.tencent.httpproxy.utils;

import android.content.Context;

import java.io.File;

public class DirUtils {
    /** The named folder in the app's files, made when missing; null when it cannot be made. */
    public static File getDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        // mkdirs also creates missing parents, and a plain file that already has the name is
        // returned too, because only existence is checked.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
