package com.lib.net;

/**
 * Sends NetOptions and returns the NetResponse. get2 is GET, post is POST, put is GET over HTTPS,
 * delete is POST over HTTPS, head downloads to the payload path and send does so with progress.
 */
public interface HttpTransport {
    NetResponse get2(NetOptions options);

    NetResponse post(NetOptions options);

    NetResponse put(NetOptions options);

    NetResponse delete(NetOptions options);

    NetResponse head(NetOptions options);

    NetResponse send(NetOptions options, HttpApi.ProgressListener listener);

    /** Runs the call that the transport's payload mode names. */
    NetResponse execute(NetOptions options);

    default NetResponse get(NetOptions options) {
        return get2(options);
    }

    default NetResponse httpsGet(NetOptions options) {
        return put(options);
    }

    default NetResponse httpsPost(NetOptions options) {
        return delete(options);
    }

    default NetResponse download(NetOptions options) {
        return head(options);
    }

    default NetResponse download(NetOptions options, HttpApi.ProgressListener listener) {
        return send(options, listener);
    }
}
