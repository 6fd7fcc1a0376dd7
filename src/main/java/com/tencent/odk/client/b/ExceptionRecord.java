/*
 * Holds one stored exception report as plain mutable fields with no checks.
 * SendStoredExceptionsJob builds the upload request from its content, last occurrence time and
 * count. It then hands the record back to storage, which deletes it once sent or marks it when the
 * send fails.
 */
package com.tencent.odk.client.b;

/** A stored exception report: its row id, report text, md5 key, last time seen and count. */
public class ExceptionRecord {
    private long id;
    private String content;
    private String md5;
    private long lastOccurTime;
    private int times;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getLastOccurTime() {
        return lastOccurTime;
    }

    public void setLastOccurTime(long lastOccurTime) {
        this.lastOccurTime = lastOccurTime;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    @Override
    public String toString() {
        // The content and last time are left out, so a logged record shows only its id, key and
        // count.
        return "ExceptionRecord{id=" + id + ", md5=" + md5 + ", times=" + times + "}";
    }
}
