/*
 * Serializable bean that gathers one ad request's results for the monitor report: request id, load
 * time, type, ids, status and extra info. Each field is a plain getter and setter pair with no
 * checks, so it stays null or 0 until set.
 */
package com.tencent.ads.service;

import java.io.Serializable;

/**
 * 广告请求监控: what one ad request found and how long it took, for the monitor report.
 */
public class AdMonitor implements Serializable {
    private String requestId;
    private long loadDuration;
    private String extraInfo;
    private String type;
    /**
     * adId, oid and reportId are longs here, while VideoInfo keeps its ids as Strings, so copying
     * them across needs a parse by the caller.
     */
    private long adId;
    private long oid;
    private String status;
    private String soid;
    private long reportId;

    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public long getLoadDuration() { return loadDuration; }
    public void setLoadDuration(long loadDuration) { this.loadDuration = loadDuration; }
    public String getExtraInfo() { return extraInfo; }
    public void setExtraInfo(String extraInfo) { this.extraInfo = extraInfo; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public long getAdId() { return adId; }
    public void setAdId(long adId) { this.adId = adId; }
    public long getOid() { return oid; }
    public void setOid(long oid) { this.oid = oid; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getSoid() { return soid; }
    public void setSoid(String soid) { this.soid = soid; }
    public long getReportId() { return reportId; }
    public void setReportId(long reportId) { this.reportId = reportId; }
}
