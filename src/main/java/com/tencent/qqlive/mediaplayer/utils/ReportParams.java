/*
 * Holds report fields as string properties: put stores any value in its String form, and a null
 * value as an empty string, so get returns null only for a key never put.
 */
package com.tencent.qqlive.mediaplayer.utils;

import java.util.Properties;

/** The fields of one player report; each value is kept as text. */
public class ReportParams {
    private final Properties properties = new Properties();

    public ReportParams() {
    }

    /** Starts from a copy of the given fields. */
    public ReportParams(Properties base) {
        // putAll copies the entries of base as they are now; later changes to base are not seen
        // here.
        properties.putAll(base);
    }

    public void put(String key, Object value) {
        properties.setProperty(key, value == null ? "" : String.valueOf(value));
    }

    public String get(String key) {
        return properties.getProperty(key);
    }

    public Properties getProperties() {
        // Returns the live Properties, so a change made through it changes this report.
        return properties;
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
