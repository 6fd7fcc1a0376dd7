/*
 * The in-process form of the TimecostReport binder interface: the same eleven methods, without
 * RemoteException, with the query argument named key.
 */
package com.tencent.httpproxy.apiinner;

/** Time costs measured by the download proxy for one play: counts, totals and extremes. */
public interface PlayTimecostReport {
    int getReportCount();

    int getCostTotal();

    int getCostMax();

    int getCostMin();

    int queryReportCount(int key);

    int queryCostTotal(int key);

    int queryCostMax(int key);

    int queryCostMin(int key);

    int queryCostAverage(int key);

    String getReportData();

    String getReportVersion();
}
