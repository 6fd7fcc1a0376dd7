/*
 * Snapshot of device, OS, hardware and app details gathered once at construction from
 * ConfigRepository, AppRepository, StatConfig and android.os.Build, written out as a flat JSON
 * object by toJson. ErrorEvent embeds it for error types that need device context, along with the
 * name of the thread passed in. Values are never refreshed after construction, and a null
 * repository result just leaves its key out because toJson uses putOpt throughout.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.repository.AppRepository;
import com.tencent.odk.client.repository.ConfigRepository;
import com.tencent.odk.client.utils.Logger;

import org.json.JSONObject;

public class DeviceInfo {
    private String sdkVersion;
    private String operator;
    private long terminalType;
    private long osCode;
    private String osVersion;
    private String romInfo;
    private String screenResolution;
    private String language;
    private String model;
    private String appVersion;
    private String manufacturer;
    private String uniqueId;
    private String carrier;
    private String qqAccount;
    private String accessPointName;
    private String sdCard;
    private long jailbroken;
    private String cpuInfo;
    private String ramInfo;
    private String battery;
    private String threadName;
    private String packageName;
    private String osRelease;
    private String romName;
    private String freeRam;
    private String buildDisplay;
    private String product;
    private String buildTags;
    private String launchChannel;
    private String fingerprint;
    private String timezone;
    private String cpuAbi;
    private String countryCode;

    /**
     * thread may be null; then threadName becomes an empty string rather than null, so the thn key
     * is still written.
     */
    public DeviceInfo(Context context, Thread thread) {
        qqAccount = AppRepository.getQQAccount(context);
        sdkVersion = ConfigRepository.getSdkVersion(context);
        manufacturer = ConfigRepository.getManufacturer(context);
        model = ConfigRepository.getModel(context);
        operator = ConfigRepository.getOperator(context);
        terminalType = ConfigRepository.getTerminalType(context);
        osCode = ConfigRepository.getOsCode(context);
        osVersion = ConfigRepository.getOsVersion(context);
        language = ConfigRepository.getLanguage(context);
        screenResolution = ConfigRepository.getScreenResolution(context);
        jailbroken = ConfigRepository.getJailbroken(context);
        sdCard = ConfigRepository.getSdCardInfo(context);
        accessPointName = ConfigRepository.getApn(context);
        packageName = ConfigRepository.getPackageName(context);
        if (thread != null) {
            threadName = thread.getName();
        } else {
            threadName = "";
        }
        cpuInfo = ConfigRepository.getCpuInfo(context);
        ramInfo = ConfigRepository.getRamInfo(context);
        // Keeps the text before the first slash: "512/2048" gives "512", a value without a slash
        // is kept whole, and a null source gives an empty string.
        freeRam = (ramInfo != null ? ramInfo.split("/")[0] : "");
        romInfo = ConfigRepository.getRomInfo(context);
        // Same slash split, applied to the ROM string.
        romName = (romInfo != null ? romInfo.split("/")[0] : "");
        // battery and carrier are fixed to empty strings, so bat and crt are always sent empty.
        battery = "";
        // Build values are read straight from android.os.Build and do not change while the process
        // runs.
        osRelease = android.os.Build.VERSION.RELEASE;
        carrier = "";
        buildDisplay = android.os.Build.DISPLAY;
        product = android.os.Build.PRODUCT;
        buildTags = android.os.Build.TAGS;
        launchChannel = ConfigRepository.getLaunchChannel(context);
        timezone = ConfigRepository.getTimezone(context);
        // CPU_ABI is the primary ABI field of android.os.Build, deprecated from API 21 but still
        // readable.
        cpuAbi = android.os.Build.CPU_ABI;
        countryCode = ConfigRepository.getCountryCode(context);
        fingerprint = android.os.Build.FINGERPRINT;

        // StatConfig's app version overrides the stored one unless it is null or empty, as in
        // BaseEvent.
        String v = StatConfig.getAppVersion();
        if (TextUtils.isEmpty(v)) {
            appVersion = AppRepository.getAppVersion(context);
        } else {
            appVersion = v;
        }
        uniqueId = AppRepository.getDeviceId(context);
    }

    /**
     * Fields go under short wire keys; a failing put is logged and the object returned as filled
     * so far.
     */
    public JSONObject toJson() {
        JSONObject dev = new JSONObject();
        try {
            dev.putOpt("av", appVersion);
            dev.putOpt("ui", uniqueId);
            // qq carries the same AppRepository account that AccountEvent sends.
            dev.putOpt("qq", qqAccount);
            dev.putOpt("sv", sdkVersion);
            dev.putOpt("mf", manufacturer);
            dev.putOpt("md", model);
            dev.putOpt("op", operator);
            dev.putOpt("tn", terminalType);
            dev.putOpt("os", osCode);
            dev.putOpt("ov", osVersion);
            dev.putOpt("lg", language);
            dev.putOpt("sr", screenResolution);
            dev.putOpt("jb", jailbroken);
            dev.putOpt("sd", sdCard);
            dev.putOpt("apn", accessPointName);
            dev.putOpt("pcn", packageName);
            dev.putOpt("thn", threadName);
            dev.putOpt("cpu", cpuInfo);
            dev.putOpt("ram", ramInfo);
            dev.putOpt("fram", freeRam);
            dev.putOpt("rom", romInfo);
            dev.putOpt("from", romName);
            dev.putOpt("bat", battery);

            dev.putOpt("osn", osRelease);
            dev.putOpt("crt", carrier);
            dev.putOpt("osd", buildDisplay);
            dev.putOpt("prod", product);
            dev.putOpt("tags", buildTags);
            dev.putOpt("fram", freeRam);
            dev.putOpt("lch", launchChannel);
            dev.putOpt("tz", timezone);
            dev.putOpt("abi", cpuAbi);
            dev.putOpt("cn", countryCode);
            dev.putOpt("fng", fingerprint);

        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        }

        return dev;
    }
}
