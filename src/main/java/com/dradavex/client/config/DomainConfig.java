/*
 * Static slots filled by the app. DomainClient reads the getter and handler only when a client is
 * constructed.
 */
package com.dradavex.client.config;

import com.dradavex.client.DomainGetter;
import com.dradavex.client.net.INetHandler;

/**
 * The process-wide defaults DomainClient uses when it is given no getter or handler.
 */
public class DomainConfig {
    private static DomainGetter defaultDomainGetter;
    private static INetHandler defaultNetHandler;
    private static String dnsParseType;

    /**
     * Each call replaces the previous getter. Passing null clears it, so clients built afterwards
     * skip domain lookup.
     */
    public static void registDefaultDomainGetter(DomainGetter getter) {
        defaultDomainGetter = getter;
    }

    /**
     * Without a handler, a client's request fails inside its try block and reports the exception
     * in the result.
     */
    public static void registDefaultNetHandler(INetHandler handler) {
        defaultNetHandler = handler;
    }

    public static DomainGetter getDefaultDomainGetter() {
        return defaultDomainGetter;
    }

    public static INetHandler getDefaultNetHandler() {
        return defaultNetHandler;
    }

    /** The http-dns strategy the server's settings name. */
    public static void setDnsParseType(String type) {
        dnsParseType = type;
    }
}
