/*
 * Callbacks that NetworkManager invokes on its worker thread; errorNo holds its ERROR_NETWORK or
 * ERROR_HTTP codes.
 */
package com.tencent.adcore.tad.core.network;

/**
 * Result of a request run by NetworkManager: an answer, a failure, or done with an empty answer.
 */
public interface NetworkListener {
    void onResponse(NetworkRequest request, String response);

    void onError(NetworkRequest request, byte errorNo, String errMsg);

    void onComplete(NetworkRequest request);
}
