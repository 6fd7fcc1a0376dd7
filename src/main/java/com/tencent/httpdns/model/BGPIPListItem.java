/*
 * Resolver server ips and their state, set through public fields; toString gives them for logs and
 * reports.
 */
package com.tencent.httpdns.model;

import java.util.List;

/** The resolver servers' ips, whether the service is on (mFlag != 0), and when they were fetched. */
public class BGPIPListItem {
    /**
     * Starts at 1, so the service counts as on until something sets 0; mIPlist starts null.
     */
    public int mFlag = 1;
    public long mLastUpdateTime;
    public List<String> mIPlist;

    @Override
    public String toString() {
        return "flag=" + mFlag + ",ips=" + mIPlist + ",time=" + mLastUpdateTime;
    }
}
