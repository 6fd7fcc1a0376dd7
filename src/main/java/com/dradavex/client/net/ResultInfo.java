/*
 * Filled by the net handler; DomainClient itself sets only the exception, and builds a new result
 * for a retry.
 */
package com.dradavex.client.net;

/**
 * Outcome of one request: the handler's state code, the HTTP code, the data it read and any
 * exception that stopped it.
 */
public class ResultInfo {
    /**
     * Held by reference, so after a retry changes extraDomain, an earlier result for the same
     * request shows the new URL too.
     */
    private final RequestInfo requestInfo;
    private Object data;
    /**
     * Stays zero until the handler sets it; BiConfigFetcher treats only 200 as success.
     */
    private int stateCode;
    private int httpCode;
    private Exception exception;

    public ResultInfo(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        // Prints url=null when there is no RequestInfo or the hidden domain was never filled.
        return "ResultInfo{url=" + (requestInfo == null ? null : requestInfo.getRequestUrl()) + ", stateCode=" + stateCode
                + ", httpCode=" + httpCode + ", data=" + data + ", exception=" + exception + '}';
    }
}
