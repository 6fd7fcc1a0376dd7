/*
 * Answers two questions about the device's current connection, both from the active NetworkInfo
 * read through the application context the proxy keeps. Every call asks the system again, so
 * nothing is cached between calls.
 */
package com.tencent.httpproxy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.httpproxy.api.TencentDownloadProxy;

/** The network state the download proxy plans its requests by. */
public class NetworkChecker {
    /**
     * Null when the proxy has no application context yet, when the connectivity service is
     * missing, or when no network is active; both callers treat null as not connected.
     */
    private static NetworkInfo active() {
        Context context = TencentDownloadProxy.getApplicationContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isAvailable() {
        NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    /** Wifi or ethernet: requests may use the shorter timeouts. */
    public static boolean isFastNetwork() {
        NetworkInfo info = active();
        // Mobile data or any other network type gives false, even when connected.
        return info != null && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }
}
