/*
 * Subclasses supply four device values as strings, and collectDeviceInfo copies them into one
 * DeviceInfo object that a log record carries.
 */
package com.lib.logger;

public abstract class DeviceInfoProvider {
    public abstract String getVersionCode();

    public abstract String getVersionName();

    public abstract String getProductModel();

    public abstract String getIpAddress();

    /**
     * Final, so subclasses can't change how the snapshot is built; each getter runs once per call.
     */
    protected final LogTypes.DeviceInfo collectDeviceInfo(){
        LogTypes.DeviceInfo deviceInfo=new LogTypes.DeviceInfo();

        deviceInfo.versionCode=getVersionCode();
        deviceInfo.versionName=getVersionName();
        deviceInfo.productModel=getProductModel();
        deviceInfo.ipAddress=getIpAddress();

        return deviceInfo;
    }
}
