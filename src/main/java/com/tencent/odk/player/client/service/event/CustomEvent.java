/*
 * Builds a custom event from an event id plus optional string arguments and key-value properties.
 * App, device and session values are captured at construction and serialized later by toJson. The
 * base class adds the device fields, and because eventType is fixed to the custom value, the omg
 * ids are left out. toJson returns the payload as a JSON string.
 */
package com.tencent.odk.player.client.service.event;

import android.content.Context;

import com.tencent.odk.player.client.repository.AppRepository;
import com.tencent.odk.player.client.repository.DeviceRepository;
import com.tencent.odk.player.client.service.session.SessionManager;
import com.tencent.odk.player.client.util.LogUtil;

import java.util.Arrays;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomEvent extends BaseEvent {

	private String appKey;
	private String userId;

	private String machineCode;

	private long sessionId;
	private long eventType;
	private long timestamp;
	private long index;
	private String clientUserId;
	private long userTime;
	private String appVersion;
	private String channel;
	private long dataTimestamp;
	private String machineId;
	private String eventId;
	private JSONArray args;
	private JSONObject properties;

	private String eventDescription;

	private String ip;

	private String deviceId;

	private long duration;

	/**
	 * 
	 * @param args
	 *            : optional
	 * @param properties
	 *            :optional
	 */
	public CustomEvent(Context ctx, String eventId, String[] args,
			Properties properties) {
		super(ctx);
		// eventDescription is built as the id, then a comma and the JSON text of each optional
		// part that is non-empty. For id "play" and args {"a"} it becomes play,["a"].
		StringBuilder sb = new StringBuilder();
		sb.append(eventId);
		this.appKey = AppRepository.getAppKey(ctx);
		this.userId = AppRepository.getUserId(ctx);
		this.machineCode = DeviceRepository.getMachineCode(ctx);
		this.sessionId = SessionManager.getSessionId();
		this.eventType = EventType.CUSTOM.getValue();
		// This is whole seconds since the epoch. Integer division drops the milliseconds, so
		// 1700000000999 becomes 1700000000.
		this.timestamp = System.currentTimeMillis() / 1000;
		this.index = AppRepository.getIndex(ctx);
		this.clientUserId = AppRepository.getClientUserId(ctx);
		this.userTime = AppRepository.getUserTime(ctx);
		this.appVersion = AppRepository.getAppVersion(ctx);
		this.channel = AppRepository.getChannel(ctx);
		this.dataTimestamp = AppRepository.getDataTimestamp(ctx);
		this.machineId = AppRepository.getMachineId(ctx);
		this.eventId = eventId;
		// A null or empty array leaves args null, and toJson then writes no ar key.
		if (args != null && args.length > 0) {
			this.args = new JSONArray(Arrays.asList(args));
			sb.append(",").append(this.args.toString());
		}

		// Likewise, null or empty Properties leave properties null, so no kv key is written.
		if (properties != null && properties.size() > 0) {

			this.properties = new JSONObject(properties);
			sb.append(",").append(this.properties.toString());
		}
		this.ip = DeviceRepository.getIp(ctx);
		this.deviceId = AppRepository.getDeviceId(ctx);
		this.eventDescription = sb.toString();
		// Nothing else in this class assigns duration, so du is always 0.
		this.duration = 0;

	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("ky", appKey);
			json.putOpt("ui", userId);
			json.putOpt("mc", machineCode);
			json.putOpt("si", sessionId);
			json.putOpt("et", eventType);
			json.putOpt("ts", timestamp);
			json.putOpt("idx", index);
			json.putOpt("cui", clientUserId);
			json.putOpt("ut", userTime);
			json.putOpt("av", appVersion);
			json.putOpt("ch", channel);
			json.putOpt("dts", dataTimestamp);
			json.putOpt("mid", machineId);
			json.putOpt("ei", eventId);
			json.putOpt("du", duration);
			json.putOpt("ip", ip);
			json.putOpt("id", deviceId);
			json.putOpt("sv", "4.2.8");
			if (args != null && args.length() > 0) {
				json.putOpt("ar", args);
			}
			if (properties != null && properties.length() > 0) {
				json.putOpt("kv", properties);
			}

			putCommonFields(json, eventType);

		} catch (Throwable t) {
			LogUtil.error(t.getMessage(), t);
		}
		return json.toString();
	}
}
