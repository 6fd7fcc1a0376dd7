/*
 * Starts one background thread named "AdDaemon" the first time it is needed and hands out the
 * Looper that thread prepares. startDaemon waits on a LooperHolder until LooperRunnable publishes
 * the looper. getLooper falls back to the main looper when none was obtained. The volatile quit
 * flag is read by LooperRunnable's loop.
 */
package com.tencent.ads.common.utils;

import android.os.Looper;

public class LooperDaemon {
    volatile static boolean quit;

    private static Thread thread = null;
    private static Looper looper = null;

    public static synchronized void startDaemon() {
        if (thread == null) {
            LooperHolder<Looper> lh = new LooperHolder<Looper>();
            thread = new Thread(new LooperRunnable(lh), "AdDaemon");
            quit = false;
            thread.start();
            try {
                // If the wait is interrupted, looper stays null while thread is already set, so
                // later calls start no new thread and getLooper returns the main looper.
                looper = lh.get();
            } catch (InterruptedException e) {
            }
        }
    }

    public static Looper getLooper() {
        if (looper == null) {
            startDaemon();
        }
        return looper != null ? looper : Looper.getMainLooper();
    }
}
