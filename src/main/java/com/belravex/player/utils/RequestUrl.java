/*
 * Fetches a url over HTTP with HttpURLConnection and returns the body as UTF-8 text. It never
 * throws: every failure comes back as a string starting with "Error: ", so callers must test that
 * prefix.
 */
package com.belravex.player.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a url as text for the player; a failure gives a text starting with "Error".
 */
public class RequestUrl {
    public static String getResponseDefult(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both connecting and each read give up after 15 seconds, and the timeout ends up as
            // an "Error: " text.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            // A status outside 200-299, such as 404, gives "Error: HTTP 404" without reading the
            // body.
            if (code < 200 || code >= 300) {
                return "Error: HTTP " + code;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which stops the loop; each chunk of up to
            // 4096 bytes is appended in order.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // The bytes are decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any exception, including an unknown host or a timeout, is turned into text, and its
            // toString names the exception class.
            return "Error: " + e;
        } finally {
            // Runs on every path, including the early HTTP error return, so the connection is
            // always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
