/*
 * Sends one ping and reduces the outcome to a boolean: any exception, including a bad url, is
 * logged and gives false, and the connection is always disconnected afterwards.
 */
package com.tencent.adcore.network;

import com.tencent.adcore.utility.AdLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/** The ad SDK's report pings: a GET, or a POST of a body (gzipped when asked). */
public class HttpUtils {
    private static final int TIMEOUT_MS = 10000;

    public static boolean sendRequest(String url) {
        return sendRequest(url, "GET", null, false);
    }

    /** True when the server answered with a 2xx status. */
    public static boolean sendRequest(String url, String method, String body, boolean gzip) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            con.setRequestMethod(method);
            // A body is sent only for POST; with any other method it is ignored.
            if (body != null && "POST".equalsIgnoreCase(method)) {
                con.setDoOutput(true);
                if (gzip) {
                    // Headers must be set before getOutputStream, which starts the request.
                    con.setRequestProperty("Content-Encoding", "gzip");
                }
                OutputStream out = con.getOutputStream();
                if (gzip) {
                    out = new GZIPOutputStream(out);
                }
                out.write(body.getBytes("UTF-8"));
                // Closing the gzip stream writes its trailer, so it must happen before the
                // response code is read.
                out.close();
            }
            int code = con.getResponseCode();
            // A 3xx, 4xx or 5xx status gives false; 204 gives true.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            AdLog.error("HttpUtils", "sendRequest " + url + " failed: " + e);
            return false;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
