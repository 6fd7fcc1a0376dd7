/*
 * Environment snapshot attached to session events: the constructor reads network, hardware, OS,
 * app and channel details once from ConfigRepository, and toJson writes them as a flat object
 * under short keys. Some OS values (release, display, product, tags, fingerprint and both CPU
 * ABIs) are not stored but read from android.os.Build when serialising. Unlike BaseEvent and
 * DeviceInfo, the fallback app version comes from ConfigRepository instead of AppRepository.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.repository.ConfigRepository;
import com.tencent.odk.client.utils.Logger;

import org.json.JSONObject;

public class EnvInfo {
    private long terminalType;
    private long osCode;
    private String osVersion;
    private String romVersion;
    private String operator;
    private String screenResolution;
    private String cpuInfo;
    private String ramInfo;
    private String appVersion;
    private long jailbroken;
    private String timezone;
    private String carrier;
    private String model;
    private String language;
    private String sdkVersion;
    private String sensor;
    private String manufacturer;
    private String channel;
    private String apn;
    private String wifi;
    private String wifiList;
    private String sdCard;
    private String packageName;
    private String dpi;
    private String imei;
    private String launchChannel;
    private String assetInfo;

    /**
     * Every getter runs on each construction, and SessionEvent builds one of these per event, so
     * their cost is paid each time.
     */
    public EnvInfo(Context context) {
        terminalType = ConfigRepository.getTerminalType(context);
        osCode = ConfigRepository.getOsCode(context);
        osVersion = ConfigRepository.getOsVersion(context);
        romVersion = ConfigRepository.getRomInfo(context);
        operator = ConfigRepository.getOperator(context);// 联网状态、运营商
        screenResolution = ConfigRepository.getScreenResolution(context);
        cpuInfo = ConfigRepository.getCpuInfo(context);
        // StatConfig's app version overrides the repository value unless it is null or empty.
        String v = StatConfig.getAppVersion();
        if (TextUtils.isEmpty(v)) {
            appVersion = ConfigRepository.getAppVersion(context);
        } else {
            appVersion = v;
        }
        jailbroken = ConfigRepository.getJailbroken(context);
        timezone = ConfigRepository.getTimezone(context);
        carrier = ConfigRepository.getCarrier(context);// 获取运营商信息
        ramInfo = ConfigRepository.getRamInfo(context);// 内存
        model = ConfigRepository.getModel(context);
        language = ConfigRepository.getLanguage(context);
        sdkVersion = ConfigRepository.getSdkVersion(context);
        sensor = ConfigRepository.getSensorInfo(context);
        manufacturer = ConfigRepository.getManufacturer(context);
        channel = ConfigRepository.getChannel(context);// 渠道号
        apn = ConfigRepository.getApn(context);// access point name
        wifi = ConfigRepository.getWifiInfo(context);// wifi状态
        wifiList = ConfigRepository.getWifiList(context);
        sdCard = ConfigRepository.getSdCardInfo(context);// sd卡状态
        packageName = ConfigRepository.getPackageName(context);
        imei = ConfigRepository.getImei(context);// android imei
        launchChannel = ConfigRepository.getLaunchChannel(context);
        dpi = ConfigRepository.getDpi(context);
        assetInfo = ConfigRepository.getAssetInfo(context);
    }

    public JSONObject toJson() {
        JSONObject env = new JSONObject();
        try {
            env.putOpt("tn", terminalType);
            env.putOpt("os", osCode);
            env.putOpt("ov", osVersion);
            env.putOpt("rom", romVersion);
            env.putOpt("op", operator);
            env.putOpt("sr", screenResolution);
            env.putOpt("cpu", cpuInfo);
            env.putOpt("av", appVersion);
            env.putOpt("jb", jailbroken);
            env.putOpt("tz", timezone);
            // cn holds the carrier here, while DeviceInfo uses cn for the country code; the two
            // are nested under different parents, ev in session events and errkv in error events.
            env.putOpt("cn", carrier);
            env.putOpt("ram", ramInfo);
            env.putOpt("md", model);
            env.putOpt("lg", language);
            env.putOpt("sv", sdkVersion);
            env.putOpt("sen", sensor);
            env.putOpt("mf", manufacturer);
            env.putOpt("ch", channel);
            env.putOpt("apn", apn);
            env.putOpt("wf", wifi);
            env.putOpt("wflist", wifiList);
            env.putOpt("sd", sdCard);
            env.putOpt("dpi", dpi);
            env.putOpt("pcn", packageName);
            // These are read live from Build rather than from fields; Build values are constant
            // for the process, so the result matches a snapshot.
            env.putOpt("osn", android.os.Build.VERSION.RELEASE);
            env.putOpt("osd", android.os.Build.DISPLAY);
            env.putOpt("prod", android.os.Build.PRODUCT);
            env.putOpt("tags", android.os.Build.TAGS);
            env.putOpt("fng", android.os.Build.FINGERPRINT);
            env.putOpt("lch", launchChannel);
            env.putOpt("abi", android.os.Build.CPU_ABI);
            // CPU_ABI2 is the secondary ABI of android.os.Build, deprecated like CPU_ABI.
            env.putOpt("abi2", android.os.Build.CPU_ABI2);
            env.putOpt("im", imei);
            // putOpt skips nulls, so a missing value leaves no key; a failing put is logged and
            // the partly filled object returned.
            env.putOpt("asg", assetInfo);
        } catch (Throwable e) {

            Logger.error(e.getMessage(), e);

        }
        return env;

    }

}
