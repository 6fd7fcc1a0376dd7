/*
 * Runs on the executor, and unlike AppResumeTask it never sets the foreground flag.
 */
package com.tencent.odk.client.service.dispatch.session;

import com.tencent.odk.client.utils.Logger;

/** An activity came to the front: starts a session that waits for it, then records the page. */
class PageResumeTask implements Runnable {
    private final SessionTracker tracker;
    private final String name;
    private final long time;

    PageResumeTask(SessionTracker tracker, String name, long time) {
        this.tracker = tracker;
        this.name = name;
        this.time = time;
    }

    @Override
    public void run() {
        try {
            // The pending session starts before handleActivityResume runs. The atomic clear lets
            // only one of this task and AppResumeTask start it.
            if (tracker.pendingStart.compareAndSet(true, false)) {
                tracker.startSession(time);
            }
            tracker.handleActivityResume(name, time);
        } catch (Throwable e) {
            Logger.error("PageResumeTask", e);
        }
    }
}
