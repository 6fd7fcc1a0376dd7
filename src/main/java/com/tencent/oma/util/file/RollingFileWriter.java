/*
 * Keeps an appending writer open on file 0 together with a running byte count. write rotates
 * before writing once the count has reached maxSize, so a file can overrun maxSize by one text.
 * write is synchronized so a rotation never interleaves with another write.
 */
package com.tencent.oma.util.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Appends text to a set of files named by a pattern with "${n}" (n = 0 .. maxCount-1): when file 0
 * reaches maxSize, the files move up one number (the last is dropped) and a new file 0 starts.
 */
public class RollingFileWriter {
    private final String pattern;
    private final String encoding;
    private final long maxSize;
    private final int maxCount;
    private Writer writer;
    private long size;

    public RollingFileWriter(String pattern, String encoding, long maxSize, int maxCount, long unused) throws IOException {
        this.pattern = pattern;
        this.encoding = encoding;
        this.maxSize = maxSize;
        // At least one file; with maxCount 1, rotation deletes file 0 and starts it again empty.
        this.maxCount = Math.max(1, maxCount);
        open();
    }

    private File file(int n) {
        return new File(pattern.replace("${n}", String.valueOf(n)));
    }

    private void open() throws IOException {
        File f = file(0);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        // Starts from the existing length, so a reopened log keeps counting from where it stopped.
        size = f.length();
        writer = new OutputStreamWriter(new FileOutputStream(f, true), encoding);
    }

    public synchronized void write(String text) throws IOException {
        if (size >= maxSize) {
            writer.close();
            // With maxCount 3, file 2 is deleted and then 1 becomes 2 and 0 becomes 1, highest
            // number first so no rename lands on a file that still has to move.
            file(maxCount - 1).delete();
            for (int n = maxCount - 2; n >= 0; n--) {
                file(n).renameTo(file(n + 1));
            }
            open();
        }
        writer.write(text);
        writer.flush();
        // Counted in encoded bytes, to match the file length that open measures.
        size += text.getBytes(encoding).length;
    }
}
