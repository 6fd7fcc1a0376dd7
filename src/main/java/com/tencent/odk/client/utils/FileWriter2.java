/*
 * Sends a byte array as an HTTP POST with 15-second connect and read timeouts. It reads the whole
 * answer body, closes the connection, and then reports the status, body and any exception to the
 * callback. The call blocks for the whole exchange. postBytes and write simply forward to post.
 */
package com.tencent.odk.client.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts report data to the statistics server on the calling thread and hands the answer on. */
public class FileWriter2 {
    private static final int TIMEOUT_MS = 15000;

    public static void post(String url, byte[] data, FileCallback callback) {
        // Stays -1 when an exception comes before any status code arrives; a body left null means
        // no answer stream could be read.
        int status = -1;
        String body = null;
        Throwable error = null;
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = con.getOutputStream();
            out.write(data);
            out.close();
            status = con.getResponseCode();
            // Status 400 and above reads the error stream, which can be null; any lower status
            // reads the normal stream.
            InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
            if (in != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                in.close();
                body = buf.toString("UTF-8");
            }
        } catch (Throwable e) {
            // Any throwable is caught and logged rather than rethrown, so the callback still runs
            // with the error.
            error = e;
            Logger.warn("post " + url, e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        // Runs after disconnect, on the calling thread, with whatever was collected; a null
        // callback just drops the result.
        if (callback != null) {
            callback.onResult(status, body, error);
        }
    }

    public static void postBytes(String url, byte[] data, FileCallback callback) {
        post(url, data, callback);
    }

    public static void write(String url, byte[] data, FileCallback callback) {
        post(url, data, callback);
    }
}
