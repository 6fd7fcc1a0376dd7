/*
 * Returns true only when the file has a parent folder that reports itself writable. The file
 * itself need not exist.
 */
package com.tencent.qqlive.mediaplayer.utils;

import java.io.File;

/** Whether a file can be written where it stands. */
public class FileValidator {
    public static boolean validate(File file) {
        return file != null && file.getParentFile() != null && file.getParentFile().canWrite();
    }
}
