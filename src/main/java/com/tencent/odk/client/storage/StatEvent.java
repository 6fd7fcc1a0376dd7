/*
 * A mutable holder for one stored event. The constructor fills the stored columns. Index and time
 * interval start at 0 and are only set later through their setters.
 */
package com.tencent.odk.client.storage;

/**
 * One analytics event as stored and sent: its row id, JSON text, send status (1 waiting, 2
 * sending), send attempts, creation time, its index in this process and any time interval.
 */
public class StatEvent {
    private long eventId;
    private String content;
    private int status;
    /**
     * Attempts so far, as read from storage; this class never changes it by itself.
     */
    private int sendCount;
    private long timestamp;
    private int index;
    private long timeInterval;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    /**
     * Takes the values read from a stored row; status uses the 1 and 2 codes described above.
     */
    public StatEvent(long eventId, String content, int status, int sendCount, long timestamp) {
        this.eventId = eventId;
        this.content = content;
        this.status = status;
        this.sendCount = sendCount;
        this.timestamp = timestamp;
    }

    /**
     * Same field as getEventId, under a shorter name.
     */
    public long getId() {
        return eventId;
    }

    /**
     * Same field as getTimestamp.
     */
    public long getTime() {
        return timestamp;
    }
}
