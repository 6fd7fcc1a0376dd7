/*
 * Http requests add a method, an optional body stream, headers and a timeout to the url.
 */
package com.tencent.ads.common.dataservice.http;

import com.tencent.ads.common.dataservice.DataRequest;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Http请求
 */
public interface HttpRequest extends DataRequest {
    /**
     * DefaultHttpService sends GET when this is null or empty.
     */
    String method();

    InputStream input();

    List<NameValuePair> headers();

    /** Timeout in milliseconds; 0 keeps the default. */
    int getTimeout();
}
