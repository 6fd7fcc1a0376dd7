// Stand-in for the closed TVK player engine's http stack: a request failure, with the answer if any.
package com.tencent.qqlive.mediaplayer.http;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse response) {
        this.networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }
}
