/*
 * Mutable holder with no validation: the constructor sets every field and each setter replaces
 * one. The short-named getters read the same fields as the long-named ones, so a change made
 * through a setter shows through both.
 */
package com.tencent.odk.client.repository.vo;

/**
 * The stored user: device id (uid), user type (ut), app version (av), time of the last type
 * change (ts) and whether the id is a hardware one (usi). Read under both the short and the long
 * names.
 */
public class UserInfo {
    private String deviceId;
    private int userType;
    private String appVersion;
    private long timestamp;
    /**
     * The flag behind both isLogicalDeviceId and getUsi.
     */
    private boolean logicalDeviceId;

    /**
     * Keeps values exactly as given, including null ids or versions and a zero timestamp.
     */
    public UserInfo(String deviceId, int userType, String appVersion, long timestamp, boolean logicalDeviceId) {
        this.deviceId = deviceId;
        this.userType = userType;
        this.appVersion = appVersion;
        this.timestamp = timestamp;
        this.logicalDeviceId = logicalDeviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isLogicalDeviceId() {
        return logicalDeviceId;
    }

    public void setLogicalDeviceId(boolean logicalDeviceId) {
        this.logicalDeviceId = logicalDeviceId;
    }

    /**
     * getUid, getUt, getAv, getTs and getUsi return deviceId, userType, appVersion, timestamp and
     * logicalDeviceId, in that order.
     */
    public String getUid() {
        return deviceId;
    }

    public int getUt() {
        return userType;
    }

    public String getAv() {
        return appVersion;
    }

    public long getTs() {
        return timestamp;
    }

    public boolean getUsi() {
        return logicalDeviceId;
    }
}
