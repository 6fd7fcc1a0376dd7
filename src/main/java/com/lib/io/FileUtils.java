/*
 * Reads and writes UTF-8 text as whole strings, either in a subdirectory of the app's files
 * directory, in assets, or at a plain path. The directory helpers resolve a File through
 * getDirFile and then share one reader and one writer. Writes report success as a boolean.
 */
package com.lib.io;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text files in the app's files directory (files/&lt;dir&gt;/&lt;name&gt;), in assets, and at plain
 * paths. Reads return null when the file can't be read.
 */
public class FileUtils {
    public static File getDirFile(Context context, String dir, String name) {
        // A null dir resolves to the files directory itself, so the file sits directly under it.
        File parent = new File(context.getFilesDir(), dir == null ? "" : dir);
        return new File(parent, name);
    }

    public static String readDirFile(Context context, String dir, String name) {
        return readTextFile(getDirFile(context, dir, name).getAbsolutePath());
    }

    public static boolean writeDirFile(Context context, String dir, String name, String text) {
        return write(getDirFile(context, dir, name), text, false);
    }

    public static boolean appendFilesFile(Context context, String dir, String name, String text) {
        // The append flag adds the text after the existing content instead of truncating the file
        // first.
        return write(getDirFile(context, dir, name), text, true);
    }

    public static String readAssetText(Context context, String name) {
        try {
            return readStream(context.getAssets().open(name));
        } catch (IOException e) {
            return null;
        }
    }

    public static String readTextFile(String path) {
        try {
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The stream is closed in finally, even when a read fails. Bytes are decoded once at the end,
     * so a multibyte character split across 4096-byte chunks still decodes intact.
     */
    private static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static boolean write(File file, String text, boolean append) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is ignored. If it fails, the FileOutputStream constructor throws
            // and write returns false.
            parent.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file, append);
            try {
                // Null text writes no bytes. In overwrite mode this still leaves the file empty.
                out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
