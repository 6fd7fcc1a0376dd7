package com.lib.trans.event.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Defaults: a GET to an empty URL with no cache, and headers null until set.
 */
public class HttpTaskParams {
    public String url = "";
    public HttpMethod method = HttpMethod.GET;
    public Map<String, String> params = new HashMap<>();
    public Map<String, String> headers;
    public boolean cacheable = false;
    public String body = "";
    public String userAgent = "";
    /**
     * Passed unchanged to the transport config.
     */
    public int timeout = 0;
    /** A POST whose body is jsonBody (or body, with postJson), sent as application/json. */
    public boolean isJsonBody = false;
    public String jsonBody = "";
    public boolean postJson = false;
    /** Where a download request saves the file. */
    public String savePath = "";
    public RequestType requestType = RequestType.NORMAL;

    public enum RequestType {
        NORMAL,
        DOWNLOAD
    }
    /**
     * Http 协议
     */
    public enum HttpMethod {
        GET,
        POST,
        HTTPS,
        POSTHTTPS,
        DOWNLOAD,
        UPLOAD
    }
}
