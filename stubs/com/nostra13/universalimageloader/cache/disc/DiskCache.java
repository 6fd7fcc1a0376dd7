// Stand-in for the outside image loader library (com.nostra13 universal-image-loader, modified copy): image files kept on disk by URI.
package com.nostra13.universalimageloader.cache.disc;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache {
    private final File dir;
    private final long maxSize;

    /** maxSize in bytes; 0 or less means no limit. */
    public DiskCache(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
        dir.mkdirs();
    }

    /** The cached file of the URI, or null when it is not on disk. */
    public File get(String imageUri) {
        File file = fileOf(imageUri);
        return file.exists() ? file : null;
    }

    public synchronized boolean save(String imageUri, byte[] data) {
        File tmp = new File(dir, fileOf(imageUri).getName() + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(data);
        } catch (IOException e) {
            tmp.delete();
            return false;
        } finally {
            IoUtils.closeSilently(out);
        }
        boolean saved = tmp.renameTo(fileOf(imageUri));
        trim();
        return saved;
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File fileOf(String imageUri) {
        return new File(dir, String.valueOf(imageUri.hashCode()));
    }

    /** Drops the least recently written files until the cache fits its size. */
    private void trim() {
        File[] files = dir.listFiles();
        if (maxSize <= 0 || files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
