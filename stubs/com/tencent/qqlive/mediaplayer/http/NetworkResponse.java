// Stand-in for the closed TVK player engine's http stack: the status and body of an answer.
package com.tencent.qqlive.mediaplayer.http;

public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;

    public NetworkResponse(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
