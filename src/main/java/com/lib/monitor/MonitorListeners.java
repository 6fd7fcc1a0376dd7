/*
 * Groups three single-method callback interfaces, two of which carry the boolean status the
 * monitors in this package broadcast.
 */
package com.lib.monitor;

public class MonitorListeners {

    public interface Callback {
        void onReady();
    }

    public interface NetworkListener {
        void onNetworkStatus(boolean connected);
    }

    public interface OtaListener {
        void onOtaStatus(boolean status);
    }
}
