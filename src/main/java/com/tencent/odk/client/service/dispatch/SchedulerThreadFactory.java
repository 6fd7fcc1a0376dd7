/*
 * Builds every scheduler thread as a daemon with a numbered name.
 */
package com.tencent.odk.client.service.dispatch;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names the analytics scheduler's threads and keeps them from holding the process open. */
class SchedulerThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();
    private final StatController controller;

    SchedulerThreadFactory(StatController controller) {
        this.controller = controller;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The counter starts at 0 and increments before use, so threads are named odk_scheduler_1,
        // odk_scheduler_2 and so on, and no number is reused.
        Thread t = new Thread(r, "odk_scheduler_" + count.incrementAndGet());
        t.setDaemon(true);
        return t;
    }
}
