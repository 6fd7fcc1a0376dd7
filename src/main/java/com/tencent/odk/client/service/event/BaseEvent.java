/*
 * Base for the report events: the constructor snapshots device, app and session values once, and
 * each subclass sets its type, writes its own keys, then calls putCommonFields to append the
 * shared keys. Since every value is read at construction, the JSON describes the moment the event
 * was created, not when it is sent. Each construction also advances the event index through
 * AppRepository.nextEventIndex.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.repository.AppRepository;
import com.tencent.odk.client.repository.ConfigRepository;
import com.tencent.odk.client.service.dispatch.StatController;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEvent {

    /**
     * Zero until a subclass constructor assigns its EventType value; putCommonFields takes the
     * type as a parameter rather than reading this field.
     */
    protected long eventType = 0;
    private long osCode;
    private String osVersion;
    private String model;
    private long jailbreak;
    private String manufacturer;
    private String omgId;
    private String omgBizId;
    private String appVersion;
    private String appKey;
    private String uniqueId;
    private String macAddress;
    private long sessionId;
    private long timestamp;
    private long eventIndex;
    private String customUid;
    private long userType;
    /**
     * Field initialisers run before the constructor body, so this is the creation time in
     * milliseconds; timestamp below is the same clock in seconds.
     */
    private long createTimeMillis = System.currentTimeMillis();
    private String channel;
    private long dataSendTime;
    private String machineId;

    protected BaseEvent(Context context) {
        osCode = ConfigRepository.getOsCode(context);
        osVersion = ConfigRepository.getOsVersion(context);
        model = ConfigRepository.getModel(context);
        jailbreak = ConfigRepository.getJailbroken(context);
        manufacturer = ConfigRepository.getManufacturer(context);
        omgId = StatController.getInstance(context).getDeviceId();
        omgBizId = StatController.getInstance(context).getAppKey();
        // An app version set through StatConfig wins; the stored one is used only when that is
        // null or empty.
        String v = StatConfig.getAppVersion();
        if (TextUtils.isEmpty(v)) {
            appVersion = AppRepository.getAppVersion(context);
        } else {
            appVersion = v;
        }
        appKey = AppRepository.getAppKey(context);
        uniqueId = AppRepository.getDeviceId(context);
        macAddress = ConfigRepository.getMacAddress(context);
        sessionId = StatController.getInstance(context).getDeviceIdByContext(context);
        // Integer division drops the fraction: 12345678 ms becomes 12345 s.
        timestamp = System.currentTimeMillis() / 1000;
        // Called once per event object, so an event that is built but never sent still consumes an
        // index.
        eventIndex = AppRepository.nextEventIndex(context);
        customUid = AppRepository.getCustomUid(context);
        userType = AppRepository.getUserType(context);
        channel = AppRepository.getInstallChannel(context);
        dataSendTime = AppRepository.getLastUpdateTime(context);
        machineId = AppRepository.getMid(context);
    }

    protected void putCommonFields(JSONObject jsonObj, long evType)
            throws JSONException {
        jsonObj.putOpt("os", osCode);
        jsonObj.putOpt("ov", osVersion);
        jsonObj.putOpt("md", model);
        jsonObj.putOpt("jb", jailbreak);
        jsonObj.putOpt("mf", manufacturer);
        // Custom events omit omgid and omgbizid; all other types carry them.
        if (evType != EventType.CUSTOM.getValue()) {
            jsonObj.putOpt("omgid", omgId);
            jsonObj.putOpt("omgbizid", omgBizId);
        }
        // A long is never null, so put and putOpt behave the same here.
        jsonObj.put("tsm", this.createTimeMillis);
        jsonObj.putOpt("ky", appKey);
        jsonObj.putOpt("ui", uniqueId);
        jsonObj.putOpt("mc", macAddress);
        jsonObj.putOpt("si", sessionId);
        jsonObj.putOpt("et", evType);
        jsonObj.putOpt("ts", timestamp);
        jsonObj.putOpt("idx", eventIndex);
        jsonObj.putOpt("cui", customUid);
        jsonObj.putOpt("ut", userType);
        jsonObj.putOpt("av", appVersion);
        jsonObj.putOpt("ch", channel);
        jsonObj.putOpt("dts", dataSendTime);
        jsonObj.putOpt("mid", machineId);
        // The SDK version is a fixed literal written with every event.
        jsonObj.putOpt("sv", "5.1.9.008");
    }

    public long getEventIndex() {
        return this.eventIndex;
    }

    public long getType() {
        return eventType;
    }

}
