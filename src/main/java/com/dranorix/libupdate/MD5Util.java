/*
 * Static wrappers around Md5Utils: the text form names downloaded archives by URL, and the file
 * form verifies cached archives.
 */
package com.dranorix.libupdate;

import com.lib.io.Md5Utils;

import java.io.File;
import java.io.IOException;

/**
 * MD5 digests, in hex, of a text and of a file's content, as the library updaters name them.
 */
public class MD5Util {

    public static String getMD5String(String text) {
        return Md5Utils.md5(text);
    }

    public static String getFileMD5String(File file) throws IOException {
        return Md5Utils.md5File(file);
    }
}
