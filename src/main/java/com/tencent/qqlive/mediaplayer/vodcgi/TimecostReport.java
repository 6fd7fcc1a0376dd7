/*
 * Adapts one play-info request to the download proxy's time-cost report. It counts a single
 * request whose total, max and min cost are all the request's measured time, answers zero to every
 * per-key query, and hands over the raw CGI answer as its data under the version "cgi".
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

import com.tencent.httpproxy.apiinner.PlayTimecostReport;

/** The time-cost report of a CGI play: its one request, with the answer as the report data. */
class TimecostReport implements PlayTimecostReport {
    private final VideoInfo info;

    TimecostReport(VideoInfo info) {
        this.info = info;
    }

    @Override
    public int getReportCount() {
        return 1;
    }

    @Override
    public int getCostTotal() {
        // The long-to-int cast keeps the value for any cost below about 24.8 days; with one
        // request, total, max and min are the same number.
        return (int) info.getCostMs();
    }

    @Override
    public int getCostMax() {
        return (int) info.getCostMs();
    }

    @Override
    public int getCostMin() {
        return (int) info.getCostMs();
    }

    @Override
    public int queryReportCount(int key) {
        return 0;
    }

    @Override
    public int queryCostTotal(int key) {
        return 0;
    }

    @Override
    public int queryCostMax(int key) {
        return 0;
    }

    @Override
    public int queryCostMin(int key) {
        return 0;
    }

    @Override
    public int queryCostAverage(int key) {
        return 0;
    }

    @Override
    public String getReportData() {
        return info.getRawInfo();
    }

    @Override
    public String getReportVersion() {
        return "cgi";
    }
}
