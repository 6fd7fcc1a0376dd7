/*
 * Holds what one network call needs. The listener is fixed at construction, subclasses set the
 * type and payload before handing the request over, and each subclass chooses the url.
 */
package com.tencent.adcore.tad.core.network;

/**
 * A request for NetworkManager: its type, the url it posts to and the bytes it posts.
 */
public abstract class NetworkRequest {
    protected final NetworkListener listener;
    protected String type;
    protected byte[] data;

    protected NetworkRequest(NetworkListener listener) {
        this.listener = listener;
    }

    public String getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public NetworkListener getListener() {
        return listener;
    }

    public abstract String getUrl();
}
