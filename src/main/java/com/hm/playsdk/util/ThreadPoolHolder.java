/*
 * Lazily creates a fixed pool of two threads when getPool finds none stored, and hands back the
 * stored pool on later calls.
 */
package com.hm.playsdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolHolder {
    private static ExecutorService pool;
    private static final int POOL_SIZE = 2;

    public static ExecutorService getPool() {
        if (pool == null) {
            pool = Executors.newFixedThreadPool(POOL_SIZE);
        }
        return pool;
    }
}
