/*
 * Lazily created singleton that keeps NetworkListeners under integer ids and broadcasts
 * connectivity changes to them. A disconnect shows a short toast on the top activity if one
 * exists. A connect starts DomainServer auto-detection if an instance exists. In both cases every
 * stored non-null listener then receives the flag, and callers keep the id from addListener to
 * unregister later.
 */
package com.lib.monitor;

import android.widget.Toast;

import com.dradavex.domainservice.DomainServer;
import com.lib.common.R;
import com.lib.control.PageManager;
import com.lib.control.activity.BaseActivity;
import com.lib.service.Logger;
import com.lib.view.widget.toast.ToastWidget;

import java.util.HashMap;
import java.util.Map;

public class NetworkStatusMonitor {

    private static final String TAG = "NetworkStatusMonitor";
    private Map<Integer, MonitorListeners.NetworkListener> listeners;
    private int nextId = 0;
    private static NetworkStatusMonitor instance = null;

    private NetworkStatusMonitor() {
        listeners = new HashMap<Integer, MonitorListeners.NetworkListener>();
    }

    /**
     * Synchronized so two threads asking first cannot each create an instance.
     */
    public static synchronized NetworkStatusMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkStatusMonitor();
        }

        return instance;
    }

    /**
     * The counter only grows, so ids are not reused: adding three listeners gives 0, 1 and 2, and
     * after removeListener(0) the next add still gets 3.
     */
    public int addListener(MonitorListeners.NetworkListener listener) {
        final int id = nextId;

        listeners.put(id, listener);
        nextId++;

        return id;
    }

    public void removeListener(int id) {
        listeners.remove(id);
    }

    public void notifyConnectivityChanged(boolean isConnected) {
        Logger.getInstance().info(TAG, "network is connected? " + isConnected);

        if (!isConnected) {
            // With no activity on top the toast is skipped and only a log line is written;
            // listeners are still notified below.
            final BaseActivity context = PageManager.getInstance().getTopActivity();
            if (context != null) {
                ToastWidget.makeText(context, R.string.tip_unconnect_network, Toast.LENGTH_SHORT).show();
            } else {
                Logger.getInstance().info(TAG, "onNetworkStatusChanged, context is null.");
            }
        } else {
            //domain detect
            //当存在网络时启动域名探测
            DomainServer detector = DomainServer.getInstance();
            if (detector != null) {
                detector.startAutoDetect(true);
            }

        }

        // HashMap order is unspecified, so listeners may be called in any order. A null stored by
        // addListener(null) is skipped.
        for (Integer id : listeners.keySet()) {
            MonitorListeners.NetworkListener listener = listeners.get(id);
            if (listener != null) {
                listener.onNetworkStatus(isConnected);
            }
        }
    }
}
