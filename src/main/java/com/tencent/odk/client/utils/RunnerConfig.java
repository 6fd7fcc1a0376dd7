/*
 * Holds one ThreadPoolExecutor and passes each Runnable straight to it, so any rejection the
 * executor throws reaches the caller.
 */
package com.tencent.odk.client.utils;

import java.util.concurrent.ThreadPoolExecutor;

public class RunnerConfig {
    private ThreadPoolExecutor executor;

    public RunnerConfig(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
