/*
 * Mutable, unsynchronized holder for the running session. It has plain getters and setters plus a
 * second set of numbered getters that read the same fields.
 */
package com.tencent.odk.client.service.dispatch.session;

/**
 * The running session. The tracker sets its fields; SessionEvent reads them as the numbered
 * pairs it sends: start and resume time, total and last foreground seconds, the two durations,
 * and session and launch type.
 */
public class SessionInfo {
    /**
     * sessionId and sessionId2 are separate fields, each with its own getter and setter; nothing
     * here ties them together.
     */
    private long sessionId;
    private long sessionId2;
    private long startTime;
    private long resumeTime;
    private long pauseTime;
    private long endTime;
    private long duration;
    private long durationAlt;
    private int inputCount;
    private long lastUpdateTime;
    private int sessionType;
    private int launchType;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getSessionId2() {
        return sessionId2;
    }

    public void setSessionId2(long sessionId2) {
        this.sessionId2 = sessionId2;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDurationAlt(long durationAlt) {
        this.durationAlt = durationAlt;
    }

    public int getInputCount() {
        return inputCount;
    }

    public void setInputCount(int inputCount) {
        this.inputCount = inputCount;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public void setLaunchType(int launchType) {
        this.launchType = launchType;
    }

    /**
     * getStartTime1 and getStartTime2 return startTime and resumeTime, the same values as
     * getStartTime and getResumeTime.
     */
    public long getStartTime1() {
        return startTime;
    }

    public long getStartTime2() {
        return resumeTime;
    }

    /**
     * getInputCount1 returns inputCount widened to long, while getInputCount2 returns
     * lastUpdateTime, not a count.
     */
    public long getInputCount1() {
        return inputCount;
    }

    public long getInputCount2() {
        return lastUpdateTime;
    }

    /**
     * getDuration1 and getDuration2 are the only readers of the values set by setDuration and
     * setDurationAlt.
     */
    public long getDuration1() {
        return duration;
    }

    public long getDuration2() {
        return durationAlt;
    }

    /**
     * getTypeCode1 returns sessionType and getTypeCode2 returns launchType; both are 0 until set.
     */
    public int getTypeCode1() {
        return sessionType;
    }

    public int getTypeCode2() {
        return launchType;
    }
}
