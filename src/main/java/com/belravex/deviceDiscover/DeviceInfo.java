/*
 * Holds a discovered device's name, access URL and IP. fromJson parses them from an alive
 * message's JSON, and toString prints them. Every field starts as an empty string, so a key
 * missing from the JSON leaves "" rather than null.
 */
package com.belravex.deviceDiscover;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo
{
	private final static String deviceName_TAG = "deviceName";
	private final static String deviceAccessUrl_TAG = "deviceAccessUrl";
	private final static String deviceIp_TAG = "deviceIp";

	private String deviceName = "";
	private String deviceAccessUrl = "";
	private String deviceIp = "";

	/**
	 * Each key is optional, e.g. {"deviceName":"cam"} gives the name "cam" with an empty URL and
	 * IP. Text that is not a JSON object makes the method return null instead of a partly filled
	 * object.
	 */
	public static DeviceInfo fromJson(String json)
	{
		DeviceInfo device = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			device = new DeviceInfo();
			
			if (jsonObject.has(deviceName_TAG))
			{
				device.setDeviceName(jsonObject.getString(deviceName_TAG));
			}

			if (jsonObject.has(deviceAccessUrl_TAG))
			{
				device.setDeviceAccessUrl(jsonObject.getString(deviceAccessUrl_TAG));
			}
			
			if (jsonObject.has(deviceIp_TAG))
			{
				device.setDeviceIp(jsonObject.getString(deviceIp_TAG));
			}
		}
		catch (JSONException e1)
		{
			device = null;
		}

		return device;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}

	public String getDeviceAccessUrl()
	{
		return deviceAccessUrl;
	}

	public void setDeviceAccessUrl(String deviceAccessUrl)
	{
		this.deviceAccessUrl = deviceAccessUrl;
	}
	
	
	public String getDeviceIp()
	{
		return deviceIp;
	}

	public void setDeviceIp(String deviceIp)
	{
		this.deviceIp = deviceIp;
	}

	/**
	 * Writes one "tag : value" line per field, each ending in CRLF.
	 */
	public String toString()
	{
		StringBuilder content = new StringBuilder();
		content.append(deviceName_TAG + " : " + deviceName).append("\r\n");
		content.append(deviceAccessUrl_TAG + " : " + deviceAccessUrl).append("\r\n");
		content.append(deviceIp_TAG + " : " + deviceIp).append("\r\n");
		
		return content.toString();
	}
}
