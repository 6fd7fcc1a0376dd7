/*
 * Makes a new UrlConnHttpSender on every call, and uses a default RequestConfig when config is
 * null.
 */
package com.lib.net;

/**
 * Builds the transport for one request.
 */
public class TransportFactory {
    public static HttpTransport create(RequestConfig config) {
        return new UrlConnHttpSender(config != null ? config : new RequestConfig());
    }
}
