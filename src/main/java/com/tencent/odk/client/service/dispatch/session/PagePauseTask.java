/*
 * Hands the activity name and pause time to the tracker's handleActivityPause on the executor. Any
 * Throwable is logged and kept from escaping run.
 */
package com.tencent.odk.client.service.dispatch.session;

import com.tencent.odk.client.utils.Logger;

/** An activity left the front: records the end of its page. */
class PagePauseTask implements Runnable {
    private final SessionTracker tracker;
    private final String name;
    private final long time;

    PagePauseTask(SessionTracker tracker, String name, long time) {
        this.tracker = tracker;
        this.name = name;
        this.time = time;
    }

    @Override
    public void run() {
        try {
            tracker.handleActivityPause(name, time);
        } catch (Throwable e) {
            Logger.error("PagePauseTask", e);
        }
    }
}
