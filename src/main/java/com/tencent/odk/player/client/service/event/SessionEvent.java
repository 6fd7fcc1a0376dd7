/*
 * Builds the event that describes a session and serializes it with toJson. It carries the
 * caller-supplied session id, app identifiers, the current config string and a full DeviceInfo
 * snapshot. Unlike CustomEvent, its type is the literal 2 rather than a value read from EventType.
 * The base class checks that value to decide whether to add the omg ids.
 */
package com.tencent.odk.player.client.service.event;

import android.content.Context;

import com.tencent.odk.player.client.repository.AppRepository;
import com.tencent.odk.player.client.repository.ConfigRepository;
import com.tencent.odk.player.client.repository.DeviceRepository;
import com.tencent.odk.player.client.util.LogUtil;

import org.json.JSONObject;

public class SessionEvent extends BaseEvent {
    private String appKey;
    private String machineCode;
    private String machineId;
    private String clientUserId;
    private long index;
    private long timestamp;
    private long eventType;
    private long sessionId;
    private String ip;
    private String deviceId;
    private long dataTimestamp;
    private DeviceInfo deviceInfo;

    private String config = "";
    private long userTime;
    private String appVersionName = "";
    private String channelName = "";
    private String userId;

    /**
     * sessionId comes from the caller, not from SessionManager as in CustomEvent, so the caller
     * chooses which session the event reports.
     */
    public SessionEvent(Context ctx, long sessionId) {
        super(ctx);
        this.appKey = AppRepository.getAppKey(ctx);
        this.userId = AppRepository.getUserId(ctx);
        this.index = AppRepository.getIndex(ctx);
        // This is whole seconds since the epoch, truncated by integer division.
        this.timestamp = System.currentTimeMillis() / 1000;
        this.machineCode = DeviceRepository.getMachineCode(ctx);
        this.clientUserId = AppRepository.getClientUserId(ctx);
        this.machineId = AppRepository.getMachineId(ctx);
        this.userTime = AppRepository.getUserTime(ctx);
        // fixed event type of the session event
        this.eventType = 2L;
        this.sessionId = sessionId;
        this.ip = DeviceRepository.getIp(ctx);
        this.deviceId = AppRepository.getDeviceId(ctx);
        this.dataTimestamp = AppRepository.getDataTimestamp(ctx);
        this.config = ConfigRepository.getConfig(ctx);
        // The DeviceInfo is built here, so its device readings are taken at the same moment as the
        // rest of this event.
        this.deviceInfo = new DeviceInfo(ctx);
        this.appVersionName = AppRepository.getAppVersion(ctx);
        this.channelName = AppRepository.getChannel(ctx);
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("ky", appKey);
            json.putOpt("ui", userId);
            json.putOpt("idx", index);
            json.putOpt("ts", timestamp);
            json.putOpt("mc", machineCode);
            json.putOpt("cui", clientUserId);
            json.putOpt("mid", machineId);
            json.putOpt("ut", userTime);
            json.putOpt("et", eventType);
            json.putOpt("si", sessionId);
            json.putOpt("ip", ip);
            json.putOpt("id", deviceId);
            json.putOpt("dts", dataTimestamp);
            json.putOpt("cfg", config);
            // Stored as a nested object rather than a string, so ev appears in the payload as a
            // JSON sub-object.
            json.putOpt("ev", deviceInfo.toJson());
            json.putOpt("sv", "4.2.8");
            json.putOpt("av", appVersionName);
            json.putOpt("ch", channelName);

            putCommonFields(json, eventType);
        } catch (Throwable t) {
            LogUtil.error(t.getMessage(), t);
        }
        return json.toString();
    }
}
