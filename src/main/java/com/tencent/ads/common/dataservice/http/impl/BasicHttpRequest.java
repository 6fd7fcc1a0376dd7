/*
 * Plain value request that returns its constructor arguments as given; the fields are protected,
 * so subclasses can read and change them.
 */
package com.tencent.ads.common.dataservice.http.impl;

import com.tencent.ads.common.dataservice.http.HttpRequest;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

public class BasicHttpRequest implements HttpRequest {
    /**
     * BasicHttpRequest keeps Object's equality, so two requests with the same url are separate
     * keys in DefaultHttpService's running map.
     */
    protected String url;
    protected String method;
    protected InputStream input;
    protected List<NameValuePair> headers;

    public BasicHttpRequest(String url, String method, InputStream input, List<NameValuePair> headers) {
        this.url = url;
        this.method = method;
        this.input = input;
        this.headers = headers;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String method() {
        return method;
    }

    @Override
    public InputStream input() {
        return input;
    }

    @Override
    public List<NameValuePair> headers() {
        return headers;
    }

    @Override
    public int getTimeout() {
        // Always 0, so DefaultHttpService keeps the connection's default timeouts unless a
        // subclass overrides this.
        return 0;
    }

    @Override
    public String toString() {
        // Prints, for example, "POST: " followed by the url; a null method prints as "null".
        return method + ": " + getUrl();
    }
}
