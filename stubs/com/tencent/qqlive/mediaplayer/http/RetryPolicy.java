// Stand-in for the closed TVK player engine's http stack: how long a request waits and how often it is tried again.
package com.tencent.qqlive.mediaplayer.http;

public interface RetryPolicy {
    int getCurrentTimeout();

    int getCurrentRetryCount();
}
