/*
 * One cached ip for a host, stored as a comma line that holds no host; toString adds the host in
 * front for logs.
 */
package com.tencent.httpdns.model;

/** One resolved ip of a host, with its lifetime and the speed and failures seen when using it. */
public class IpCachedItem {
    public String mIp = "";
    public String mHost = "";
    /** Seconds the answer stays valid. */
    public long mTTL;
    public long mLastUpdateTime;
    public long mLastFailTime;
    public int mHitTime;
    /** Average connect time, in the units IpCacheManager.update gives it. */
    public long mAvgElapse;

    /** "ip,ttl,lastUpdateTime,lastFailTime,hitTime,avgElapse"; read back by readFromString. */
    public String writeToStringForSave() {
        return mIp + "," + mTTL + "," + mLastUpdateTime + "," + mLastFailTime + "," + mHitTime + "," + mAvgElapse;
    }

    public void readFromString(String saved) {
        if (saved == null) {
            return;
        }
        // An empty string splits to one empty part, so mIp becomes "" and the numbers stay as they
        // were.
        String[] parts = saved.split(",");
        mIp = parts[0];
        try {
            if (parts.length > 1) mTTL = Long.parseLong(parts[1]);
            if (parts.length > 2) mLastUpdateTime = Long.parseLong(parts[2]);
            if (parts.length > 3) mLastFailTime = Long.parseLong(parts[3]);
            if (parts.length > 4) mHitTime = Integer.parseInt(parts[4]);
            if (parts.length > 5) mAvgElapse = Long.parseLong(parts[5]);
        } catch (NumberFormatException ignored) {
            // the fields read so far are kept
        }
    }

    @Override
    public String toString() {
        return mHost + "=" + writeToStringForSave();
    }
}
