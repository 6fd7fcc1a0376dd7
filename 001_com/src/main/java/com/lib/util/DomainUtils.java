package com.lib.util;

/**
 * Base urls of the service keys (see DomainUtil.getDomain).
 */
public class DomainUtils {
    public static String getDomain(String key) {
        return DomainUtil.getDomain(key);
    }
}
