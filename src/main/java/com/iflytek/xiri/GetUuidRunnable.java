/*
 * Requests a device UUID from the server, sending the model, manufacturer, version name and
 * current device id, and runs on Constants.gHandler with Constants.gContext already set. On error
 * it reposts the shared runnable after 20 seconds. A non-empty uuid goes to Constants.processUUID.
 */
package com.iflytek.xiri;

import android.graphics.Bitmap;

import com.iflytek.xiri.utility.MyLog;
import com.iflytek.xiri.utility.ServerHelper;

import org.json.JSONObject;

import java.util.HashMap;

final class  GetUuidRunnable implements Runnable {
	@Override
	public void run() {
		MyLog.logD("UUID", "mGetUUIDRunnable run");
		// No UUID is stored when this runs, so devid here is HALDEV or the Android id.
		final String devid = Constants.getDvcID(Constants.gContext);
		final String model = Constants.getDeviceModel(Constants.gContext);
		final String company = Constants.getCompany(Constants.gContext);
		final String version = Constants.getVersionName(Constants.gContext);

		HashMap<String,String> params = new HashMap<String,String>();
		params.put("tvmodel", model);
		params.put("firm", company);
		params.put("version", version);
		params.put("devid", devid);
		ServerHelper.getUUID(Constants.gContext,new ServerHelper.ServerListener() {
			@Override
			public void onError() {
				MyLog.logD("UUID", "getUUID onError");
				// retry after 20 seconds
				Constants.gHandler.postDelayed(Constants.mGetUUIDRunnable, 1000 * 20);
			}

			@Override
			public void onOK(String json) {

				MyLog.logD("UUID", "getUUID onOK json=" + json);

				try {
					JSONObject obj = new JSONObject(json);

					// getString throws when "uuid" is missing; the catch below then ends this
					// attempt with no retry, as does an empty uuid.
					String uuid = obj.getString("uuid");
					if (uuid == null || "".equals(uuid))
						return;

					Constants.processUUID(uuid);

				} catch (Exception e) {					
				}			
			}

			@Override
			public void onBitmapOK(Bitmap bitmap) {
				
			}					
		},params);

	}
}
