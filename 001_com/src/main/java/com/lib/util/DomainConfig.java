package com.lib.util;

/**
 * Base urls of the service keys (see DomainUtil.getDomain).
 */
public class DomainConfig {
    public static String getDomain(String key) {
        return DomainUtil.getDomain(key);
    }

    public static String getServiceDomain(String key) {
        return DomainUtil.getServiceDomain(key);
    }
}
