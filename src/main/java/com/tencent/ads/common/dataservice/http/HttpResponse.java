/*
 * Http responses add the status code and the response headers as name-value pairs.
 */
package com.tencent.ads.common.dataservice.http;

import com.tencent.ads.common.dataservice.DataResponse;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Http响应
 */
public interface HttpResponse extends DataResponse {
    int statusCode();

    List<NameValuePair> headers();
}
