package com.lib.util;

/**
 * Base urls of the service keys, plain and https (see DomainUtil).
 */
public class ServerUrls {
    public static String getUrl(String key) {
        return DomainUtil.getDomain(key);
    }

    public static String getHttpsUrl(String key) {
        return DomainUtil.getHttpsDomain(key);
    }
}
