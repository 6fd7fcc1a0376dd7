/*
 * Immutable response value, as DefaultHttpService fills it.
 */
package com.tencent.ads.common.dataservice.http.impl;

import com.tencent.ads.common.dataservice.http.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class BasicHttpResponse implements HttpResponse {
    private final int statusCode;
    private final Object result;
    private final List<NameValuePair> headers;
    private final Object error;

    /**
     * From DefaultHttpService, error is null for a 2xx status and the status as an Integer for any
     * other answer; when the exchange failed, status is 0, result and headers are null and error
     * is the exception.
     */
    public BasicHttpResponse(int statusCode, Object result, List<NameValuePair> headers, Object error) {
        this.statusCode = statusCode;
        this.result = result;
        this.headers = headers;
        this.error = error;
    }

    @Override
    public int statusCode() {
        return statusCode;
    }

    @Override
    public List<NameValuePair> headers() {
        return headers;
    }

    @Override
    public Object result() {
        return result;
    }

    @Override
    public Object error() {
        return error;
    }
}
