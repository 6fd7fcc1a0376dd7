/*
 * Static helpers with no shared state: a price in fen shown as yuan, removal of a file or a whole
 * tree, and the application's label.
 */
package com.app.ucenter.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.util.Locale;

/**
 * Small helpers of the user center: prices given in fen shown in yuan, file removal and the
 * application's label.
 */
public class PriceFormatter {

    /**
     * 1990 fen becomes "19.90".
     */
    public static String format(int fen) {
        // Integer division gives the yuan and the remainder the fen, padded to two digits: 1990
        // gives 19 and 90, and 5 gives "0.05". The abs keeps a second minus off the fen, so -1990
        // gives "-19.90".
        return String.format(Locale.US, "%d.%02d", fen / 100, Math.abs(fen % 100));
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles gives null for a plain file, so only directories recurse. Children go first
        // because a directory must be empty to delete, and the result is only that of the top
        // delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        // A null label becomes an empty string.
        return label == null ? "" : label.toString();
    }
}
