/*
 * Keeps the last server time in shared static fields and carries it forward with the device's
 * monotonic clock. currentServerTime adds the seconds passed since the server time was stored, so
 * changes to the device's wall clock do not shift it. start only marks the singleton as started
 * and writes a log line.
 */
package com.tencent.httpproxy.request;

import android.os.SystemClock;

import com.tencent.httpproxy.utils.IntParser;

/**
 * The server clock as the last proxy answer gave it (XmlResponseParser.applyServerTime sets it),
 * for requests that must carry the server's time.
 */
public class ProxyMaintenance {
    public static volatile int serverTime;
    public static volatile String serverRandom = "";
    public static volatile long serverTimeElapsedRealtime;
    private static final ProxyMaintenance INSTANCE = new ProxyMaintenance();
    private volatile boolean started;

    public static ProxyMaintenance getInstance() {
        return INSTANCE;
    }

    public void start() {
        started = true;
        IntParser.log("ProxyMaintenance.java", 0, 4, "downloadProxy", "maintenance started");
    }

    /** The server time now in seconds, from the last known one; the device clock before any. */
    public static long currentServerTime() {
        // Zero means no server time has been stored yet, so the device's wall clock in seconds is
        // used instead.
        if (serverTime == 0) {
            return System.currentTimeMillis() / 1000;
        }
        // Example: serverTime 5000 stored when elapsedRealtime read 20000 ms; at 27500 ms this
        // gives 5000 + 7500 / 1000 = 5007, and the integer division drops the half second.
        return serverTime + (SystemClock.elapsedRealtime() - serverTimeElapsedRealtime) / 1000;
    }
}
