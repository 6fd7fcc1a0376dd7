package com.lib.util;

/**
 * Base urls of the service keys (see DomainUtil.getDomain).
 */
public class UrlConfig {
    public static String getUrl(String key) {
        return DomainUtil.getDomain(key);
    }
}
