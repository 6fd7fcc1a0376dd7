/*
 * Contract between callers and the HTTP layer: callers fill NetOptions and read the outcome from
 * the returned NetResponse's code, message and status. The two download forms differ only in
 * reporting progress through HttpApi.ProgressListener.
 */
package com.lib.net;

/**
 * Sends NetOptions and returns the NetResponse. get is GET, post is POST, httpsGet is GET over
 * HTTPS, httpsPost is POST over HTTPS, download downloads to the payload path, and with a listener
 * does so with progress.
 */
public interface HttpTransport {
    NetResponse get(NetOptions options);

    NetResponse post(NetOptions options);

    NetResponse httpsGet(NetOptions options);

    NetResponse httpsPost(NetOptions options);

    NetResponse download(NetOptions options);

    NetResponse download(NetOptions options, HttpApi.ProgressListener listener);

    /** Runs the call that the transport's payload mode names. */
    NetResponse execute(NetOptions options);
}
