/*
 * Carries the state of one shown page. Only the page id is fixed by the constructor. The start
 * time, sequence and referrer are set later through setters. The status and action name are only
 * read here.
 */
package com.tencent.odk.client.service.dispatch.session;

/** The page being shown: its name, when it began, its place in the session and the page before. */
public class PageInfo {
    private final String pageId;
    private long startTime;
    private int pageSeq;
    private String referrer;
    private int pageStatus;
    private String actionName;

    /**
     * Until their setters run, the start time and sequence read 0 and the referrer reads null.
     */
    public PageInfo(String pageId) {
        this.pageId = pageId;
    }

    public String getPageId() {
        return pageId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getPageSeq() {
        return pageSeq;
    }

    public void setPageSeq(int pageSeq) {
        this.pageSeq = pageSeq;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public int getPageStatus() {
        return pageStatus;
    }

    public String getActionName() {
        return actionName;
    }
}
