// Stand-in for the closed TVK player engine's http stack: the listeners of a request's answer.
package com.tencent.qqlive.mediaplayer.http;

public class Response {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
