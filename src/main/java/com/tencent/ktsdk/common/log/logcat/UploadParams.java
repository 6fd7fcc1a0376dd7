/*
 * A plain holder with public mutable fields and no logic; networkType defaults to 0 and every
 * string to null until filled in.
 */
package com.tencent.ktsdk.common.log.logcat;

/** The device and account fields sent with a log upload. */
public class UploadParams {
    public int networkType;
    public String appVersion;
    public String guid;
    public String userId;
    public String openId;
    public String accessToken;
    public String appId;
    public String qua;
    public String deviceId;
}
