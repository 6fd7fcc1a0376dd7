/*
 * Passes one value from a setter thread to getter threads: get blocks until the first set, then
 * returns the value stored last.
 */
package com.tencent.adcore.common.utils;

import java.util.concurrent.CountDownLatch;

/** A value set once by one thread; get waits until it is set. */
class BlockingValue<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T value;

    void set(T value) {
        // The value is written before countDown, so a waiter released by the latch reads it and
        // not null.
        this.value = value;
        latch.countDown();
    }

    T get() throws InterruptedException {
        latch.await();
        return value;
    }
}
