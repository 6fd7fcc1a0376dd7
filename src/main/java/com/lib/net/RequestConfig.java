/*
 * Pairs a Payload of request values with a Settings view. Settings is an inner, non-static class,
 * so its timeouts read this same config's payload directly, and a change to the payload timeout
 * shows in the next call without any copying.
 */
package com.lib.net;

/**
 * Shapes the transport that TransportFactory builds: the payload (user agent, timeout, file path,
 * mode) and the connection settings derived from it.
 */
public class RequestConfig {
    /** Payload mode that saves the response body to the payload path. */
    public static final int MODE_DOWNLOAD = 1;
    /**
     * Fallback in milliseconds, used when the payload timeout is zero or negative.
     */
    private static final int DEFAULT_TIMEOUT = 15000;

    private final Payload payload = new Payload();
    private final Settings settings = new Settings();
    private boolean debug;

    public Payload getPayload() {
        return payload;
    }

    public Settings getSettings() {
        return settings;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public static class Payload {
        /**
         * One field serves setPath and setFilePath alike and is read back by getBody.
         */
        private String body;
        /**
         * 0 by default, which is not MODE_DOWNLOAD.
         */
        private int mode;
        private String userAgent;
        private int timeout;

        /** The file path a download writes to. */
        public String getBody() {
            return body;
        }

        public void setPath(String path) {
            this.body = path;
        }

        public void setFilePath(String filePath) {
            this.body = filePath;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public String getUserAgent() {
            return userAgent;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }
    }

    public class Settings {
        /**
         * Gzip starts on.
         */
        private boolean gzipEnabled = true;

        /** The payload timeout when one is set, else 15 s. */
        public int getConnectTimeout() {
            // Example: timeout 0 gives 15000, 5000 gives 5000, and -1 gives 15000.
            return payload.timeout > 0 ? payload.timeout : DEFAULT_TIMEOUT;
        }

        public int getReadTimeout() {
            // The read timeout always equals the connect timeout.
            return getConnectTimeout();
        }

        public boolean isGzipEnabled() {
            return gzipEnabled;
        }

        public void setGzipEnabled(boolean gzipEnabled) {
            this.gzipEnabled = gzipEnabled;
        }
    }
}
