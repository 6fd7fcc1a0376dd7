/*
 * Holds one app key string that is never null, because the setter turns null into "".
 */
package com.tencent.odk.player;

/** Where a player report goes: the analytics app key it is filed under. */
public class OdkStatReportedInfo {
    private String appKey = "";

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey == null ? "" : appKey;
    }
}
