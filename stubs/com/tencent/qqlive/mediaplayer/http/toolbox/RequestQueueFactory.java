// Stand-in for the closed TVK player engine's http stack: makes the queue that requests are sent through.
package com.tencent.qqlive.mediaplayer.http.toolbox;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.http.RequestQueue;

public class RequestQueueFactory {
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
