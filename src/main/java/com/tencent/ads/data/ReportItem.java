/*
 * Immutable pair of a report url and the play time in seconds at which it is due, both fixed at
 * construction.
 */
package com.tencent.ads.data;

import java.io.Serializable;

/**
 * 曝光上报项: a url to ping once the ad has played reportTime seconds.
 */
public class ReportItem implements Serializable {
    private String url;
    private int reportTime;

    public ReportItem(String url, int reportTime) {
        this.url = url;
        this.reportTime = reportTime;
    }

    public String getUrl() {
        return url;
    }

    public int getReportTime() {
        return reportTime;
    }
}
