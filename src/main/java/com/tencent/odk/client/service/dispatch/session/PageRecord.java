/*
 * Per-activity record with a fixed name and times that stay 0 until set. It has no locking of its
 * own.
 */
package com.tencent.odk.client.service.dispatch.session;

/** When an activity was last resumed and paused. */
class PageRecord {
    final String name;
    private long resumeTime;
    private long pauseTime;

    PageRecord(String name) {
        this.name = name;
    }

    long getResumeTime() {
        return resumeTime;
    }

    void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    long getPauseTime() {
        return pauseTime;
    }

    void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }
}
