/*
 * Runs the daemon thread: prepares a Looper, publishes it to the waiting BlockingValue, then
 * restarts Looper.loop after any Exception until DaemonLooper.quit becomes true.
 */
package com.tencent.adcore.common.utils;

import android.os.Looper;

class LooperRunnable implements Runnable {

    private final BlockingValue looperFuture;

    LooperRunnable(BlockingValue looperFuture) {
        this.looperFuture = looperFuture;
    }


    @Override
    public void run() {
        Looper.prepare();

        final Looper looper = Looper.myLooper();
        looperFuture.set(looper);

        while (!DaemonLooper.quit) {
            try {
                Looper.loop();
            } catch (Exception ignore) {
            }
        }
    }

}
