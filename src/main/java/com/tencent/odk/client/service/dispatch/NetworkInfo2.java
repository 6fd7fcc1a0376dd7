/*
 * Keeps one process-wide instance that sorts the active connection into four types and registers
 * for connectivity broadcasts when it is built. Queries such as isWifi read the live state through
 * readType each time. The type field holds only the last value the receiver saw and serves to
 * detect changes. Listeners sit in a copy-on-write list, so they can be added while a change is
 * being delivered.
 */
package com.tencent.odk.client.service.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The current network: type 0 wifi, 1 mobile, 2 another link, 3 none. Listeners hear of every
 * change of type.
 */
public class NetworkInfo2 {
    public static final int TYPE_WIFI = 0;
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_OTHER = 2;
    public static final int TYPE_NONE = 3;

    private static volatile NetworkInfo2 instance;
    private final Context context;
    /**
     * Copy-on-write lets the receiver iterate while addListener runs on another thread.
     */
    private final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<NetworkChangeListener>();
    /**
     * Written only by the constructor and the receiver; getType never reads it.
     */
    private volatile int type;

    private NetworkInfo2(Context context) {
        this.context = context;
        type = readType();
        try {
            // If registration fails the exception is swallowed, listeners are never told of
            // changes, and queries still work.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // Moving from Wi-Fi to mobile calls onNetworkChanged(0, 1). A broadcast that
                    // finds Wi-Fi still up calls nobody.
                    int old = type;
                    type = readType();
                    if (old != type) {
                        for (NetworkChangeListener l : listeners) {
                            l.onNetworkChanged(old, type);
                        }
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            // without the receiver the type is still read on each query
        }
    }

    /** A null context is allowed once the instance exists, or when StatController has one. */
    public static NetworkInfo2 getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkInfo2.class) {
                if (instance == null) {
                    // Only the first call uses the context. If both the argument and
                    // StatController.appContext are null, this line throws a NullPointerException.
                    Context c = context != null ? context : StatController.appContext;
                    instance = new NetworkInfo2(c.getApplicationContext() != null ? c.getApplicationContext() : c);
                }
            }
        }
        return instance;
    }

    private int readType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network and a network still connecting all
        // count as TYPE_NONE.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // Any connected type other than Wi-Fi or mobile, such as ethernet, maps to TYPE_OTHER.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? TYPE_MOBILE : TYPE_OTHER;
    }

    public int getType() {
        return readType();
    }

    public boolean isConnected() {
        return getType() != TYPE_NONE;
    }

    public boolean isNetworkAvailable() {
        return isConnected();
    }

    public boolean isWifi() {
        return getType() == TYPE_WIFI;
    }

    public boolean isMobile() {
        return getType() == TYPE_MOBILE;
    }

    public void addListener(NetworkChangeListener listener) {
        // Duplicates are found by equals and skipped, so a listener added twice is still called
        // once per change; null is ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Adds rather than replaces, so earlier listeners stay registered.
     */
    public void setListener(NetworkChangeListener listener) {
        addListener(listener);
    }
}
