/*
 * Exposes a public businessPath name and parameter methods with empty bodies; getParam returns an
 * empty string whatever tag it is given.
 */
package com.lib.analytics.impl;

public class BiParamStore extends BiEventBase {

    public static String businessPath = "businessPath";

    public BiParamStore() {
    }

    public static void putParam(String flag, String value) {
    }

    public static void putParamWithValue(String tag, String key, String value) {
    }

    public static String getParam(String tag) {
        return "";
    }
}
