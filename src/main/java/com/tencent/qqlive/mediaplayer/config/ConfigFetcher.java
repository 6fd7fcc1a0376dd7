/*
 * Performs a blocking HTTP GET, the connection's default method, with 10-second connect and read
 * timeouts and returns the UTF-8 body. It never throws: every failure is logged with the module id
 * and returned as null.
 */
package com.tencent.qqlive.mediaplayer.config;

import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a config text over HTTP; the module id only tags the log lines. */
public class ConfigFetcher {
    private static final int TIMEOUT_MS = 10000;

    public static String fetch(String url) {
        // Without a module id, 0 is used in the log lines.
        return fetch(0, url);
    }

    /** The body of a 200 answer, or null on any failure. */
    public static String fetch(int moduleId, String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            // Only 200 counts; any other status, including 204, returns null.
            if (con.getResponseCode() != 200) {
                Logger.log("ConfigFetcher.java", 0, 20, "MediaPlayerMgr", "module " + moduleId + " http " + con.getResponseCode());
                return null;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // The whole body is buffered in memory before it is decoded.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.log("ConfigFetcher.java", 0, 20, "MediaPlayerMgr", "module " + moduleId + " fetch failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early returns.
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
