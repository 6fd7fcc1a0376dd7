/*
 * Plain data holder; options is created eagerly, so callers reach encryptTypes without meeting a
 * null map.
 */
package com.galvizo.sdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * How a monitoring URL's parameters are signed: encryptTypes names the hash ("md5") applied to a
 * parameter's value.
 */
public class SignConfig {
    public Options options = new Options();

    public static class Options {
        public Map<String, String> encryptTypes = new HashMap<String, String>();
    }
}
