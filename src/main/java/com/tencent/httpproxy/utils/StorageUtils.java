/*
 * Checks the state of external storage.
 */
package com.tencent.httpproxy.utils;

import android.os.Environment;

public class StorageUtils {
    /** True when external storage is mounted and writable. */
    public static boolean isExternalStorage() {
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY and therefore gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
