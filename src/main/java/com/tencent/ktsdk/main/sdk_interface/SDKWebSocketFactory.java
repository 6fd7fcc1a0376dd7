/*
 * Declares only closeSocket; no method here creates anything.
 */
package com.tencent.ktsdk.main.sdk_interface;

public interface SDKWebSocketFactory {
    void closeSocket();
}
