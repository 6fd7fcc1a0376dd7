/*
 * Hands out threads named from a fixed prefix plus a counter shared by every thread this factory
 * makes.
 */
package com.tencent.adcore.utility;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Threads named after their pool, numbered from 1. */
public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet is atomic, so concurrent calls never share a number: with name "io" the
        // threads are "io-1", "io-2", and so on.
        return new Thread(r, name + "-" + count.incrementAndGet());
    }
}
