/*
 * A background service that polls an upgrade endpoint on a Timer. Each check sends device and
 * product details as a GET query and parses the JSON reply into UpdateConfig. When an update is
 * offered, the returned fields are written to the "UpdateCheck" shared preferences. A later
 * onStartCommand stops the polling once UpdateChecker.isCancel is set.
 */
package com.quadarix.middleware.ota;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.quadarix.middleware.info.DeviceInfo;
import com.quadarix.middleware.info.ProductInfo;
import com.quadarix.middleware.log.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class CheckUpdateService extends Service {

	/**
	 * The timer is created in onCreate; until then it is null.
	 */
	Timer timer;

    /**
     * Returns true only if UpdateConfig.isUpdate() is 1 after the reply is processed. The query
     * values are concatenated without URL encoding.
     */
    final boolean checkUpdate() {
        String doUrl = "http://api.tvservice.example/upgrade/Service/upgrade?version="
                    + UpdateConfig.getVersion() + "&mac=" + UpdateConfig.getMac() + "&series=" + UpdateConfig.getSeries()
                    + "&ProductModel=" + ProductInfo.getModel() + "&ProductSerial="
                    + ProductInfo.getSerial() + "&ProductVersion="+ProductInfo.getVersion()
                    +"&WifiMac="+DeviceInfo.getWifiMac();
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(doUrl);
        HttpParams params = httpClient.getParams();
        // Only a 5000 ms connect timeout is set here, so a slow read is not cut off.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "utf-8"));
            String line = reader.readLine();
            while (line != null) {
                builder.append(line);
                line = reader.readLine();
            }
            // Mode 0 is MODE_PRIVATE.
            SharedPreferences sp = getSharedPreferences("UpdateCheck", 0);
            JSONObject response = new JSONObject(builder.toString());
            // If the reply has no isUpdate, the preferences are left alone. The return value then
            // depends on whatever UpdateConfig.isUpdate() held before this check.
            if (response.has("isUpdate")) {
                UpdateConfig.setIsUpdate(Integer.parseInt(response.getString("isUpdate").trim()));
                if (UpdateConfig.isUpdate() ==1) {
                    // Each key is committed separately, and a field absent from the reply keeps
                    // its old stored value. For example, an apkVersion from an earlier check stays
                    // if this reply omits it.
                    sp.edit().putBoolean("hasNew", true).commit();
                    if (response.has("apkVersion")) {
                        String apkVersion = response.getString("apkVersion").trim();
                        sp.edit().putString("apkVersion", apkVersion).commit();
                    }
                    if (response.has("filePath")) {
                        String filePath = response.getString("filePath");
                        sp.edit().putString("filePath", filePath).commit();
                    }
                    if (response.has("description")) {
                        String differences = response.getString("description");
                        sp.edit().putString("description", differences).commit();
                    }
                    if (response.has("updateType")) {
                        int updateType = Integer.parseInt(response.getString("updateType").trim());
                        sp.edit().putInt("updateType", updateType).commit();
                    }
                    if (response.has("fileHash")) {
                        // The hash is stored in lower case.
                        String fileHash = response.getString("fileHash").toLowerCase();
                        sp.edit().putString("fileHash", fileHash).commit();
                    }
                }
                else {
                    sp.edit().putBoolean("hasNew", false).commit();
                }
            }
            if (UpdateConfig.isUpdate() ==1) {
                return true;
            }
        }
        catch (Exception e) {
            // A network error, bad JSON or non-numeric isUpdate or updateType ends up here and
            // returns false. Keys committed before the failure stay written.
            e.printStackTrace();
        }
        return false;
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("CheckUpdateService", "Service onCreate");
		
		timer = new Timer();
		// The first check runs at once, then again every 2*60*60*1000 = 7,200,000 ms, which is two
		// hours.
		timer.schedule(new CheckUpdateTask(this), 0, (2*60*60*1000));
	}
	
	@Override
	public void onDestroy() {
		Log.i("CheckUpdateService", "Service onDestory");
		timer.cancel();
		super.onDestroy();
	}
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("CheckUpdateService", "Service onStartCommand");

		// This only cancels the timer; the service itself keeps running. START_NOT_STICKY means
		// the system does not restart it after it is killed.
		if ((timer !=null)&&UpdateChecker.isCancel)
		{
			Logger.log("CheckUpdateService", "Check Update TimerTask cancel.");
			timer.cancel();
		}
		return START_NOT_STICKY;
	}
}
