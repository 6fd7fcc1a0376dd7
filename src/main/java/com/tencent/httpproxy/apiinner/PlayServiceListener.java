/*
 * Two callbacks that bracket the time the download service is usable.
 */
package com.tencent.httpproxy.apiinner;

/** Told when the download service process is bound or lost. */
public interface PlayServiceListener {
    void onConnected();

    void onDisconnected();
}
