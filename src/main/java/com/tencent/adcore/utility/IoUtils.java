/*
 * Stream and file helpers: readStreamToString and readFileBytes pull a whole source into memory,
 * and the two quiet helpers close a stream or drop a connection and hand back whatever went wrong
 * instead of throwing it. readFileBytes closes its own streams through closeQuietly, while
 * readStreamToString leaves the stream it is given open for the caller.
 */
package com.tencent.adcore.utility;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class IoUtils {
    /**
     * InputStream 转换为String
     */
    public static String readStreamToString(InputStream is) throws IOException {
        // Decodes with the platform default charset, since no charset is passed.
        final InputStreamReader reader = new InputStreamReader(is);
        final StringBuilder sb = new StringBuilder();
        final BufferedReader br = new BufferedReader(reader);
        String line = br.readLine();

        while (line != null) {
            // readLine strips line endings and nothing adds them back, so "a\nb" comes out as
            // "ab"; an empty stream gives "".
            sb.append(line);
            line = br.readLine();
        }

        return sb.toString();
    }

    public static byte[] readFileBytes(File file) throws IOException {
        // A missing file is reported as FileNotFoundException carrying its absolute path, before
        // any stream is opened.
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }

        // The buffer starts at the file's length, so a file read in full needs no regrowth; it
        // still grows if the file is longer by then.
        final ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
        BufferedInputStream in = null;

        try {
            in = new BufferedInputStream(new FileInputStream(file));
            int buf_size = 1024;
            byte[] buffer = new byte[buf_size];
            int len;

            // read returns -1 only at end of file; each chunk of up to 1024 bytes is copied at the
            // length actually read.
            while (-1 != (len = in.read(buffer, 0, buf_size))) {
                bos.write(buffer, 0, len);
            }

            return bos.toByteArray();
        } catch (IOException e) {
            throw e;
        } finally {
            // Runs on success and on failure, so the file handle is released even when read
            // throws, and a close error cannot replace the read's exception.
            closeQuietly(in);
            closeQuietly(bos);
        }
    }

    /**
     * 关闭数据源
     */
    public static Throwable closeQuietly(Closeable closeable) {
        // Null when closeable is null or closes without error; otherwise the Throwable from close,
        // for the caller to log or ignore.
        Throwable result = null;

        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ex) {
            result = ex;
        }

        return result;
    }

    /**
     * 关闭连接
     */
    public static Throwable disconnectQuietly(HttpURLConnection conn) {
        // Null when conn is null or disconnects cleanly; otherwise the Throwable raised by
        // disconnect.
        Throwable result = null;
        try {
            if (conn != null) {
                conn.disconnect();
            }
        } catch (Throwable ex) {
            result = ex;
        }

        return result;
    }
}
