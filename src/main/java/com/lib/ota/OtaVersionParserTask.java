/*
 * Turns a version-check JSON reply into a VersionInfo for the request pipeline. checkJsonStatus
 * screens the reply's status code, and handResponse parses the "data" object, wraps it in an
 * EventResult and caches it in memory storage.
 */
package com.lib.ota;

import android.text.TextUtils;

import com.lib.core.CoreInitializer;
import com.lib.request.JsonResponseTask;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;

import org.json.JSONObject;

public class OtaVersionParserTask extends JsonResponseTask {
	private static final String TAG = "OtaCheckServerNewVersionParserTask";

	@Override
	protected boolean checkJsonStatus(JSONObject json) {
		// Starts true, so a null reply, or any status other than 200, returns true; a missing
		// status reads as 0 through optInt. Only status 200 returns false.
		boolean result = true;
		if (json != null) {
			int status = json.optInt("status");
			if (status == 200) {
				result = false;
			} else {
				Logger.getInstance().log(TAG, "status = " + status);
			}
		}
		return result;
	}

	@Override
	protected EventResult<?> handResponse(JSONObject json) {
		EventResult<VersionInfo> eventResult = new EventResult<VersionInfo>();
		// Any exception during parsing or caching leaves code at -1 and skips the cache write if
		// it has not happened yet.
		try {
			eventResult.data = parseVersionInfo(json);
			eventResult.code = 200;
			// The parsed info is cached in memory under this key for later readers.
			CoreInitializer.getStorageManager().saveMemoryData("com.lib.ota.CHECK_NEW_VERSION_INFO", eventResult.data);
			Logger.getInstance().log(TAG, "升级检测：升级检测解析完成！！！");
		} catch (Exception e) {
			e.printStackTrace();
			eventResult.code = -1;
			Logger.getInstance().log(TAG, "升级检测：升级检测解析错误！！！");
		}
		return eventResult;
	}

	/**
	 * Always returns an object, never null. With no reply or no "data" field, every field keeps
	 * its default, and missing keys read as "", 0 or false through the opt getters.
	 */
	private VersionInfo parseVersionInfo(JSONObject obj) {
		VersionInfo item = new VersionInfo();

		if (obj != null) {
			JSONObject jsObj = obj.optJSONObject("data");
			if (jsObj != null) {
				item.versionName = jsObj.optString("versionNumber");
				item.apkUrl = jsObj.optString("filePath");
				item.apkMd5 = jsObj.optString("fileHash");
				item.description = jsObj.optString("description");
				item.updateType = jsObj.optInt("updateType");

				item.bootUpgrade = jsObj.optBoolean("bootUpgrade");
				item.upgradeImage = jsObj.optString("upgradeImage");
				item.upgradeImageMd5 = jsObj.optString("upgradeImageMd5");

				item.baseVersionId = jsObj.optInt("baseVersionId");

				item.backgroundUrl = jsObj.optString("backgroundImage");
				item.backgroundMd5 = jsObj.optString("backgroundImageMd5");

				// isUpdate becomes 1 only when both the version number and file path are present.
				// Otherwise it stays at its default, which the caller can treat as no update.
				if (!TextUtils.isEmpty(item.versionName) && !TextUtils.isEmpty(item.apkUrl)) {
					item.isUpdate = 1;
				}
			}
		}

		return item;
	}
}
