/*
 * Body of the daemon thread: it prepares a Looper for the current thread and publishes it through
 * the holder. It then runs the message loop, starting it again after an exception until
 * LooperDaemon.quit is true.
 */
package com.tencent.ads.common.utils;

import android.os.Looper;

class LooperRunnable implements Runnable {
    private final LooperHolder<Looper> looperHolder;

    LooperRunnable(LooperHolder<Looper> looperHolder) {
        this.looperHolder = looperHolder;
    }

    @Override
    public void run() {
        Looper.prepare();
        Looper looper = Looper.myLooper();
        // The looper is published before looping, because Looper.loop() blocks and startDaemon is
        // waiting for this value.
        looperHolder.set(looper);

        // restart the loop after an exception until quit is set
        while (!LooperDaemon.quit) {
            try {
                Looper.loop();
            } catch (Exception e) {
                // ignoring
            }
        }
    }

}
