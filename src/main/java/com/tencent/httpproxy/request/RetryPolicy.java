/*
 * Adapts two fixed numbers to the HTTP library's retry policy interface.
 */
package com.tencent.httpproxy.request;

/** How long a proxy request waits for its answer, and how many more times it is tried. */
public class RetryPolicy implements com.tencent.qqlive.mediaplayer.http.RetryPolicy {
    /**
     * Both values are set once in the constructor and returned unchanged on every call, so the
     * timeout does not grow between attempts.
     */
    private final int timeoutMs;
    private final int retryCount;

    public RetryPolicy(int timeoutMs, int retryCount) {
        this.timeoutMs = timeoutMs;
        this.retryCount = retryCount;
    }

    @Override
    public int getCurrentTimeout() {
        return timeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return retryCount;
    }
}
