/*
 * Holds a volatile limit, 1024 by default, that any thread may set or read; nothing here enforces
 * it.
 */
package com.tencent.odk.client.repository;

/** The limit of timed events kept at once. */
public class TimingEventRepository {
    private static volatile int maxEventCount = 1024;

    public static void setMaxEventCount(int count) {
        maxEventCount = count;
    }

    public static int getMaxEventCount() {
        return maxEventCount;
    }
}
