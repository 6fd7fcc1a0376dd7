/*
 * The set flag, not the value, marks arrival, so a null value still releases the threads blocked
 * in get.
 */
package com.tencent.ads.common.utils;

/**
 * One-shot hand-over of a value from the thread that makes it to the thread that waits for it.
 */
class LooperHolder<T> {
    private T value;
    private boolean set;

    synchronized void set(T value) {
        this.value = value;
        this.set = true;
        notifyAll();
    }

    synchronized T get() throws InterruptedException {
        // Loops because wait can wake without a notify.
        while (!set) {
            wait();
        }
        return value;
    }
}
