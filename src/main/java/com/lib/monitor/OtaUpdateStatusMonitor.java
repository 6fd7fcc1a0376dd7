/*
 * Lazily created singleton that keeps OtaListeners under integer ids and forwards each status
 * change to every stored non-null listener, with no other side effect.
 */
package com.lib.monitor;

import java.util.HashMap;
import java.util.Map;

public class OtaUpdateStatusMonitor {

    private static final String TAG = "OtaUpdateStatusMonitor";
    private Map<Integer, MonitorListeners.OtaListener> listeners;
    private int nextId = 0;
    private static OtaUpdateStatusMonitor instance = null;

    private OtaUpdateStatusMonitor() {
        listeners = new HashMap<Integer, MonitorListeners.OtaListener>();
    }

    public static synchronized OtaUpdateStatusMonitor getInstance() {
        if (instance == null) {
            instance = new OtaUpdateStatusMonitor();
        }

        return instance;
    }

    /**
     * Ids come from a counter that only grows, so a removed id is never handed out again.
     */
    public int addListener(MonitorListeners.OtaListener listener) {
        final int id = nextId;

        listeners.put(id, listener);
        nextId++;

        return id;
    }

    public void removeListener(int id) {
        listeners.remove(id);
    }

    public void notifyStatusChanged(boolean isOta) {

        // Call order follows HashMap iteration and is unspecified.
        for (Integer id : listeners.keySet()) {
            MonitorListeners.OtaListener listener = listeners.get(id);
            if (listener != null) {
                listener.onOtaStatus(isOta);
            }
        }
    }
}
