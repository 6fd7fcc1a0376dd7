/*
 * Collects a broad snapshot of device, network, carrier and app attributes from DeviceRepository
 * at construction and renders it as a JSONObject under short keys. SessionEvent nests this object
 * under its own ev key. Its keys, including its own sv and av, therefore live in a separate
 * namespace from the outer event's. Repository values are read once in the constructor, while the
 * android.os.Build constants are read each time toJson runs.
 */
package com.tencent.odk.player.client.service.event;

import android.content.Context;
import android.os.Build;

import com.tencent.odk.player.client.repository.DeviceRepository;
import com.tencent.odk.player.client.util.LogUtil;

import org.json.JSONObject;

public class DeviceInfo {

    private long telecomOperator;
    private long osName;
    private String osVersion;
    private String romName;
    private String platform;
    private String screenResolution;
    private String cpu;
    private String appVersion;
    private long jailbroken;
    private String timezone;
    private String countryCode;
    private String ram;
    private String model;
    private String language;
    private String sdkVersion;
    private String sensor;
    private String manufacturer;
    private String channel;
    private String accessPointName;
    private String wifi;
    private String wifiList;
    private String sdCard;
    private String carrierName;
    private String imsi;
    private String launchChannel;
    private String dpi;
    private String appStoreGroup;

    /**
     * Every attribute is fetched eagerly, so constructing an instance performs all the repository
     * lookups at once, even if toJson is never called. Nothing in the class assigns these fields
     * again afterwards.
     */
    public DeviceInfo(Context context) {

        telecomOperator = DeviceRepository.getTelecomOperator(context);
        osName = DeviceRepository.getOsName(context);
        osVersion = DeviceRepository.getOsVersion(context);
        romName = DeviceRepository.getRomName(context);
        platform = DeviceRepository.getPlatform(context);
        screenResolution = DeviceRepository.getScreenResolution(context);
        cpu = DeviceRepository.getCpu(context);
        appVersion = DeviceRepository.getAppVersion(context);
        jailbroken = DeviceRepository.getJailbroken(context);
        timezone = DeviceRepository.getTimezone(context);
        countryCode = DeviceRepository.getCountryCode(context);
        ram = DeviceRepository.getRam(context);
        model = DeviceRepository.getModel(context);
        language = DeviceRepository.getLanguage(context);
        sdkVersion = DeviceRepository.getSdkVersion(context);
        sensor = DeviceRepository.getSensor(context);
        manufacturer = DeviceRepository.getManufacturer(context);
        channel = DeviceRepository.getChannel(context);
        accessPointName = DeviceRepository.getAccessPointName(context);
        wifi = DeviceRepository.getWifi(context);
        wifiList = DeviceRepository.getWifiList(context);
        sdCard = DeviceRepository.getSdCard(context);
        carrierName = DeviceRepository.getCarrierName(context);
        imsi = DeviceRepository.getImsi(context);
        launchChannel = DeviceRepository.getLaunchChannel(context);
        dpi = DeviceRepository.getDpi(context);
        appStoreGroup = DeviceRepository.getAppStoreGroup(context);
    }

    /**
     * Returns the JSONObject itself rather than a string, so the caller can embed it as a nested
     * object. putOpt drops a null value, so a lookup that yields null leaves its key absent
     * instead of writing JSON null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("tn", telecomOperator);
            json.putOpt("os", osName);
            json.putOpt("ov", osVersion);
            json.putOpt("rom", romName);
            json.putOpt("op", platform);
            json.putOpt("sr", screenResolution);
            json.putOpt("cpu", cpu);
            json.putOpt("av", appVersion);
            json.putOpt("jb", jailbroken);
            json.putOpt("tz", timezone);
            json.putOpt("cn", countryCode);
            json.putOpt("ram", ram);
            json.putOpt("md", model);
            json.putOpt("lg", language);
            json.putOpt("sv", sdkVersion);
            json.putOpt("sen", sensor);
            json.putOpt("mf", manufacturer);
            json.putOpt("ch", channel);
            json.putOpt("apn", accessPointName);
            json.putOpt("wf", wifi);
            json.putOpt("wflist", wifiList);
            json.putOpt("sd", sdCard);
            json.putOpt("dpi", dpi);
            json.putOpt("pcn", carrierName);
            // Build values are fixed for the running system, so they are read directly here rather
            // than stored in fields.
            json.putOpt("osn", Build.VERSION.RELEASE);
            json.putOpt("osd", Build.DISPLAY);
            json.putOpt("prod", Build.PRODUCT);
            json.putOpt("tags", Build.TAGS);
            json.putOpt("id", Build.ID);
            json.putOpt("fng", Build.FINGERPRINT);
            json.putOpt("lch", launchChannel);
            json.putOpt("abi", Build.CPU_ABI);
            json.putOpt("abi2", Build.CPU_ABI2);
            json.putOpt("im", imsi);
            json.putOpt("asg", appStoreGroup);

        } catch (Throwable t) {
            LogUtil.error(t.getMessage(), t);
        }
        return json;
    }

}
