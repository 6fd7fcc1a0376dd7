/*
 * Runs a whole linked event on a worker thread. While it runs, the event stays registered as
 * pending so that it can be cancelled by id, and the time the tasks took is measured.
 */
package com.lib.trans.event.work;

import android.os.Handler;
import android.os.Looper;

import com.lib.trans.event.EventParams;
import com.lib.trans.event.LinkedWorkTask;
import com.lib.trans.event.PendingEvent;
import com.lib.trans.event.PendingEventRegistry;

/**
 * Runs a linked event on the work pool and posts the outcome to the main thread unless cancelled.
 */
public class AsyncWork extends PendingEvent implements CancellableWork {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by the worker thread once the tasks finish. It stays 0 if runTasks throws.
     */
    private long elapsedTime;

    public AsyncWork(EventParams params) {
        super(params);
    }

    @Override
    public String getId() {
        return params.getEventId();
    }

    @Override
    public long getElapsedTime() {
        return elapsedTime;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        PendingEventRegistry.getInstance().register(this);
        try {
            final LinkedWorkTask.Outcome outcome = LinkedWorkTask.runTasks(params, this);
            elapsedTime = System.currentTimeMillis() - start;
            if (!isCancelled()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, through the handler bound to the main looper.
                        LinkedWorkTask.deliver(params, outcome);
                    }
                });
            }
        } finally {
            // Unregistering in finally keeps the registry from holding the event after it ends,
            // even when runTasks throws.
            PendingEventRegistry.getInstance().unregister(this);
        }
    }
}
