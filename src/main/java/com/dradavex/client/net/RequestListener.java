/*
 * Called on the thread that ran the request, before request returns.
 */
package com.dradavex.client.net;

/**
 * Hears the outcome of DomainClient.request, once per request.
 */
public interface RequestListener {
    void onFinish(ResultInfo resultInfo);
}
