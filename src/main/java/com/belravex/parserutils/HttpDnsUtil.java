/*
 * Opens HTTP connections with 15-second connect and read timeouts and reads a whole GET body as
 * UTF-8 text. The HTTP DNS flag is only stored: createURLConnection opens every connection the
 * same way, whatever the flag holds.
 */
package com.belravex.parserutils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connections of the page parser; the switch for resolving hosts through HTTP DNS is kept, and
 * hosts are resolved by the system.
 */
public class HttpDnsUtil {
    private static boolean httpDnsEnabled;

    public static void setHttpDnsEnabled(boolean enabled) {
        httpDnsEnabled = enabled;
    }

    public static HttpURLConnection createURLConnection(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    /** The body of a GET, as text. */
    public static String getHttpData(String url) throws Exception {
        HttpURLConnection connection = createURLConnection(url);
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads until a read returns 0 or less, so the whole body is in memory before it is
            // decoded.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
            connection.disconnect();
        }
    }
}
