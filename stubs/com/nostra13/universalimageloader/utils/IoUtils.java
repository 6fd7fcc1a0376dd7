// Stand-in for the outside image loader library (com.nostra13 universal-image-loader, modified copy): stream helpers.
package com.nostra13.universalimageloader.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
    private static final int BUFFER_SIZE = 32 * 1024;

    /** Told of the bytes copied so far; returning false stops the copy. */
    public interface CopyListener {
        boolean onBytesCopied(int current, int total);
    }

    private IoUtils() {
    }

    /** Copies the whole stream; false when the listener stopped it. */
    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener) throws IOException {
        int total = is.available();
        int current = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
            os.write(buffer, 0, count);
            current += count;
            // Any false answer stops the copy here, while the library keeps copying once three
            // quarters of the total are done.
            if (listener != null && !listener.onBytesCopied(current, total)) {
                return false;
            }
        }
        os.flush();
        return true;
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
