/*
 * Names each new thread "odk_check_handler#" followed by a per-factory counter that starts at 1,
 * so the first three threads are numbered #1, #2 and #3 in the order they are created.
 */
package com.tencent.odk.client.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ODK的定时check任务专用线程工厂类.
 *
 */
final class CheckHandlerThreadFactory implements ThreadFactory {
    private final AtomicInteger counter = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
        StringBuilder threadName = new StringBuilder("odk_check_handler#")
                .append(counter.getAndIncrement());

        return new Thread(runnable, threadName.toString());
    }
}
