/*
 * Registers a single application-wide receiver for connectivity broadcasts. On each broadcast it
 * reports to NetworkStatusMonitor whether the active network is connected. The static field both
 * records the registration and stops the same receiver from being registered twice.
 */
package com.lib.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lib.monitor.NetworkStatusMonitor;

/**
 * Tells NetworkStatusMonitor when the device's connectivity changes.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * Only register assigns this field and nothing clears it, so the receiver stays registered for
     * the life of the process.
     */
    private static NetworkStateReceiver registered;

    /** Registers one receiver for the app; later calls keep it. */
    public static synchronized void register(Context context) {
        if (registered == null) {
            registered = new NetworkStateReceiver();
            // Registering on the application context means the registration is not tied to the
            // calling activity's lifetime.
            context.getApplicationContext().registerReceiver(registered,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        NetworkStatusMonitor.getInstance().notifyConnectivityChanged(info != null && info.isConnected());
    }
}
