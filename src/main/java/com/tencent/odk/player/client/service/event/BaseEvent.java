/*
 * Reads a fixed set of device attributes from DeviceRepository once, at construction, and appends
 * them to a subclass's JSON payload through putCommonFields. CustomEvent and SessionEvent call it
 * after writing their own keys. The two omg ids are always empty strings and are written for every
 * event type except custom.
 */
package com.tencent.odk.player.client.service.event;

import android.content.Context;

import com.tencent.odk.player.client.repository.DeviceRepository;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEvent {

	private long osName;
	private String osVersion;
	private String model;
	private long jailbroken;
	private String manufacturer;
	private String omgId;
	private String omgBizId;

	protected BaseEvent(Context ctx) {
		this.osName = DeviceRepository.getOsName(ctx);
		this.osVersion = DeviceRepository.getOsVersion(ctx);
		this.model = DeviceRepository.getModel(ctx);
		this.jailbroken = DeviceRepository.getJailbroken(ctx);
		this.manufacturer = DeviceRepository.getManufacturer(ctx);
		this.omgId = "";
		this.omgBizId = "";
	}

	/**
	 * putOpt replaces an existing key, so the keys written here must stay distinct from the
	 * caller's own keys. putOpt also skips a null value, so a null from a repository leaves its
	 * key out.
	 */
	protected void putCommonFields(JSONObject json, long eventType) throws JSONException {
		json.putOpt("os", this.osName);
		json.putOpt("ov", this.osVersion);
		json.putOpt("md", this.model);
		json.putOpt("jb", this.jailbroken);
		json.putOpt("mf", this.manufacturer);
		// custom events carry no omg ids
		if (eventType != EventType.CUSTOM.getValue()) {
			json.putOpt("omgid", this.omgId);
			json.putOpt("omgbizid", this.omgBizId);
		}
	}
}
