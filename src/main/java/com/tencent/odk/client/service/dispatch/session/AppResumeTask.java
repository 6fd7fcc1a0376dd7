/*
 * Marks the tracker as foreground first, then starts the session if one is waiting to start.
 */
package com.tencent.odk.client.service.dispatch.session;

import com.tencent.odk.client.utils.Logger;

/** The app came back from the background: starts or resumes the session that waits for it. */
class AppResumeTask implements Runnable {
    private final SessionTracker tracker;
    private final long time;

    AppResumeTask(SessionTracker tracker, long time) {
        this.tracker = tracker;
        this.time = time;
    }

    @Override
    public void run() {
        try {
            tracker.foreground.set(true);
            // compareAndSet clears the flag as it reads it, so whichever of this task and
            // PageResumeTask runs first starts the session, and only that one.
            if (tracker.pendingStart.compareAndSet(true, false)) {
                tracker.startSession(time);
            }
        } catch (Throwable e) {
            Logger.error("AppResumeTask", e);
        }
    }
}
