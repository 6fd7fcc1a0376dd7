package com.lib.util;

/**
 * Base urls of the service keys (see DomainUtil.getDomain).
 */
public class ApiConfig {
    public static String getBaseUrl(String key) {
        return DomainUtil.getDomain(key);
    }
}
