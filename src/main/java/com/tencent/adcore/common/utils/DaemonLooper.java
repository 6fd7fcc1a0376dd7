/*
 * Lazily starts one background thread named AdDaemon that runs a Looper, and hands out that
 * Looper. start blocks until LooperRunnable publishes it through a BlockingValue. The thread is
 * created at most once, so if that wait is interrupted getLooper keeps returning the main looper.
 */
package com.tencent.adcore.common.utils;

import android.os.Looper;

/**
 * 守护 Looper
 */
public class DaemonLooper {

    private static Thread thread = null;
    private static Looper looper = null;
    static volatile boolean quit = false;

    /**
     * 启动守护线程
     */
    public static synchronized void start() {
        if (thread == null) {
            final BlockingValue<Looper> looperFuture = new BlockingValue<>();
            thread = new Thread(new LooperRunnable(looperFuture), "AdDaemon");
            quit = false;
            thread.start();
            try {
                looper = looperFuture.get();
            } catch (InterruptedException ignore) {

            }
        }
    }

    /**
     * 获取守护 Looper；若异常,返回 MainLooper
     */
    public static Looper getLooper() {
        if (looper == null) {
            start();
        }

        return looper == null ? Looper.getMainLooper() : looper;
    }

}
