// Stand-in for the outside secure-channel HTTPS library's response: the status code and the body text.
package com.helios.middleware.sschttps;

public class SSCHttpsResponse {
    private final int statusCode;
    private final String result;

    public SSCHttpsResponse(int statusCode, String result) {
        this.statusCode = statusCode;
        this.result = result;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResult() {
        return result;
    }
}
