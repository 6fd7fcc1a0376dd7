/*
 * Singleton that fetches the server's current time, and optionally client and egress IP details,
 * from a check_sys_info endpoint. It also keeps small report settings persisted through
 * MtaSdkUtils key-value storage. requestServerTimeAsync and refreshServerTime build a URL with
 * buildCheckUrl and run requestServerTime on the SDK's shared executor. The response goes to
 * parseResponse, which stores the client IP, hands IP details to WanIpInfoManager and records
 * serverTime. The last date, the report flag and a package-to-live-time map are loaded in the
 * constructor and written back by their setters.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.DomainConfig;
import com.tencent.ktsdk.common.log.IpUtils;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务器当前时间
 */
public class ServerTimeHelper {

	private static ServerTimeHelper mInstance = null;
	private static byte[] INSTANCE_LOCK = new byte[0];

	/**
	 * Fallback endpoint, used when DomainConfig gives no host.
	 */
	private static String checkSysInfoUrl = "http://tv.video.qq.com/i-tvbin/sys/check_sys_info";

	/**
	 * 0 means not yet known; parseResponse only accepts a new value while it is 0.
	 */
	private long serverTime = 0;
	private String lastDate = "";
	private int msgReportSpan = 0;   // ktsdk sdk上报消息的时间间隔

	private final String lastDateKey = "last_date_value";

	private final String appLiveTimeKey = "app_live_time";

	// 是否允许上报app信息
	private final String canReportAppKey = "can_report_app";
	private boolean canReportApp = true;

	/**
	 * Persisted as a JSON array of {app_pkg, live_time} objects under appLiveTimeKey.
	 */
	private HashMap<String, Integer> appLiveTimeMap = new HashMap<String, Integer>();

	/**
	 * 设置app的live time并保存
	 */
	public void setAppLiveTime(String pkg, int time) {
		if (appLiveTimeMap == null) {
			appLiveTimeMap = new HashMap<String, Integer>();
		}
		// Every change rewrites the whole stored array, not just this entry.
		appLiveTimeMap.put(pkg, time);
		saveAppLiveTime();
	}

	/**
	 * 获取app的live time
	 */
	public int getAppLiveTime(String pkg) {
		if (appLiveTimeMap == null) {
			appLiveTimeMap = new HashMap<String, Integer>();
		}
		// Unknown packages read as 0, the same value loadSavedData drops on load.
		return appLiveTimeMap.containsKey(pkg) ? appLiveTimeMap.get(pkg).intValue() : 0;
	}

	public boolean isCanReportApp() {
		return canReportApp;
	}

	public void setCanReportApp(boolean canReportApp) {
		this.canReportApp = canReportApp;
		if (this.canReportApp) {
			MtaSdkUtils.setIntForKey(TvTencentSdk.getmInstance().getContext(), canReportAppKey, 1);
		} else {
			MtaSdkUtils.setIntForKey(TvTencentSdk.getmInstance().getContext(), canReportAppKey, 0);
		}
	}

	public void setLastDate(String date) {
		lastDate = date;
		MtaSdkUtils.setStringForKey(TvTencentSdk.getmInstance().getContext(), lastDateKey, lastDate);
	}

	public String getLastDate() {
		return lastDate;
	}

	public int getMsgReportSpan() {
		// Values of 2 or more are taken as already loaded and returned without reading storage.
		if (msgReportSpan > 1) {
			return msgReportSpan;
		} else {
			msgReportSpan = MtaSdkUtils.getIntForKey(TvTencentSdk.getmInstance().getContext(), "msg_report_span_cfg", 5);
			// Only 4 to 39 are accepted; a stored 50 or 3 becomes 5, while 10 is kept.
			msgReportSpan = msgReportSpan > 3 && msgReportSpan < 40 ? msgReportSpan : 5;
			return msgReportSpan;
		}
	}

	public static ServerTimeHelper getInstance() {

		if (mInstance == null) {
			synchronized (INSTANCE_LOCK) {
				if (mInstance == null) {
					mInstance = new ServerTimeHelper();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Without a context the defaults stay: empty lastDate, canReportApp true and an empty map.
	 */
	private ServerTimeHelper() {
		serverTime = 0;
		canReportApp = true;
		Context context = TvTencentSdk.getmInstance().getContext();
		if (context != null) {
			loadSavedData(context);
		}
	}

	/**
	 * 获取服务器时间
	 */
	public long getServerTime() {
		return serverTime;
	}

	/**
	 * Clears the date and live times in both memory and storage; serverTime and canReportApp are
	 * left as they are.
	 */
	public void resetData() {
		lastDate = "";
		if (appLiveTimeMap != null) {
			appLiveTimeMap.clear();
		}
		if (TvTencentSdk.getmInstance().getContext() != null) {
			MtaSdkUtils.setStringForKey(TvTencentSdk.getmInstance().getContext(), lastDateKey, "");
			MtaSdkUtils.setStringForKey(TvTencentSdk.getmInstance().getContext(), appLiveTimeKey, "");
		}
	}

	/**
	 * 构建检查信息的url
	 */
	private String buildCheckUrl(String ip) {
		String qua = MtaSdkUtils.genSelfMtaQUA(TvTencentSdk.getmInstance().getContext(), true, "");
		String guid = GuidDataMng.getGuid();
		// The random number makes each request URL differ.
		String ret = getBaseUrl() + "?otype=json&randnum=" + String.valueOf(Math.random()) + "&guid="
				+ guid + "&Q-UA=" + qua;
		if (!TextUtils.isEmpty(ip)) {
			// Adding extraipdetail also tells parseResponse to read the IP-detail blocks, since it
			// checks the request URL for that word.
			ret += ("&ipdetail=1&extraipdetail=" + ip);
		}
		return ret;
	}

	private String getBaseUrl() {
		String result = checkSysInfoUrl;
		try {
			String tvHost = DomainConfig.getInstance().getTvHost();
			if (!TextUtils.isEmpty(tvHost)) {
				result = "http://" + tvHost + "/i-tvbin/sys/check_sys_info";
			}
		} catch (NoClassDefFoundError e) {
			TVCommonLog.e("ServerTimeHelper", "getBaseUrl, ex: " + e.toString());
		}
		return result;
	}

	/**
	 * 请求服务器时间及IP信息
	 */
	private void requestServerTime(String requestUrl) {

		String result = "";
		HttpClient httpClient = null;
		try {
			TVCommonLog.i("ServerTimeHelper", "requestUrl:" + requestUrl);
			httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(requestUrl);
			// Connect and read each time out after 5000 ms, which bounds each wait to 5 seconds.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
			HttpResponse response = httpClient.execute(httpGet);

			// Any status other than 200 is dropped silently, and serverTime keeps its value.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = response.getEntity();
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				InputStream stream = httpEntity.getContent();
				while ((len = stream.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}

				result = output.toString();
				output.close();
				stream.close();

				parseResponse(result, requestUrl);
			}
		} catch (ClientProtocolException e) {
			TVCommonLog.e("ServerTimeHelper", "getRequestInfo e: " + e.toString());
		} catch (Exception ex) {
			TVCommonLog.e("ServerTimeHelper", "getRequestInfo ex: " + ex.toString());
		}
	}

	/**
	 * 解析服务器的时间
	 */
	private void parseResponse(String jsonResult, String requestUrl) {

		try {
			JSONObject object = null;
			TVCommonLog.i("ServerTimeHelper", "parseOutput jsonResult: " + jsonResult);

			object = new JSONObject(jsonResult);
			if (object != null && object.has("data")) {
				JSONObject entryJSON = object.optJSONObject("data");
				String clientIp = "";

				// 解析ip信息
				if (requestUrl.contains("extraipdetail")) {
					// 出口IP
					String extraIp = "";
					String extraIpInfo = "";
					// 客户端所见的IP
					String ip = "";
					String clientIpInfo = "";
					if (entryJSON.has("extraipdetail")) {
						JSONObject extraIpDetail = entryJSON.optJSONObject("extraipdetail");
						extraIpInfo = "[" + extraIpDetail.optString("ip") + "-" + extraIpDetail.optString("backbone") + extraIpDetail.optString("country")
								+ extraIpDetail.optString("province") + extraIpDetail.optString("city") + extraIpDetail.optString("town") + "]";
						TVCommonLog.i("ServerTimeHelper", "extraIpInfo: " + extraIpInfo);
						extraIp = extraIpDetail.optString("ip");
					}
					if (entryJSON.has("ipdetail")) {
						JSONObject ipDetail = entryJSON.optJSONObject("ipdetail");
						clientIpInfo = "[" + ipDetail.optString("ip") + "-" + ipDetail.optString("backbone") + ipDetail.optString("country")
								+ ipDetail.optString("province") + ipDetail.optString("city") + ipDetail.optString("town") + "]";
						TVCommonLog.i("ServerTimeHelper", "clientIpInfo: " + clientIpInfo);
						ip = ipDetail.optString("ip");
					}
					// Called even when neither block is present; saveIpDetail then ignores the
					// empty ip.
					WanIpInfoManager.saveIpDetail(ip, extraIp, clientIpInfo, extraIpInfo);
				}

				if (entryJSON.has("client_ip")) {
					clientIp = entryJSON.optString("client_ip");
					IpUtils.setClientIp(TvTencentSdk.getmInstance().getContext(), clientIp);
				}
				if (entryJSON.has("server_time")) {
					// Only the first value after a reset is stored, so a later response cannot
					// overwrite it until refreshServerTime sets it back to 0. The foreground-app
					// report fires once per such reset.
					if (serverTime == 0) {
						serverTime = entryJSON.getLong("server_time");
						TVCommonLog.i("ServerTimeHelper", "parseOutput serverTime: " + serverTime + ", clientIp: " + clientIp);

						AppReportManager.reportForegroundApp();
					} else {
						TVCommonLog.i("ServerTimeHelper", "parseOutput serverTime is 0");
					}
				}
			}
		} catch (JSONException e) {
			TVCommonLog.e("ServerTimeHelper", "parseOutput get serverTime error, e: " + e.toString());
		}
	}

	public void requestServerTimeAsync(final String ip) {

		// Runs on the shared executor so the blocking HTTP call stays off the caller's thread.
		TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				requestServerTime(buildCheckUrl(ip));
			}
		});
	}

	public void refreshServerTime() {

		// Cleared before the request so that parseResponse accepts the new value; until it
		// arrives, getServerTime returns 0.
		serverTime = 0;
		TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				requestServerTime(buildCheckUrl(""));
			}
		});
	}

	private void loadSavedData(Context context) {
		lastDate = MtaSdkUtils.getStringForKey(context, lastDateKey, "");
		// Any stored value other than 0, or no value at all, means reporting is allowed.
		if (MtaSdkUtils.getIntForKey(TvTencentSdk.getmInstance().getContext(), canReportAppKey, 1) != 0) {
			canReportApp = true;
		} else {
			canReportApp = false;
		}
		if (appLiveTimeMap == null) {
			appLiveTimeMap = new HashMap<String, Integer>();
		}
		String appLiveTimeString = MtaSdkUtils.getStringForKey(context, appLiveTimeKey, "");
		if (!TextUtils.isEmpty(appLiveTimeString)) {
			try {
				JSONArray array = new JSONArray(appLiveTimeString);
				if (array != null && array.length() >= 1) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String pkg = obj.optString("app_pkg", "");
						int time = obj.optInt("live_time", 0);

						// Entries with an empty package or a non-positive time are skipped. A
						// parse error stops loading but keeps the entries read so far.
						if (!TextUtils.isEmpty(pkg) && time > 0) {
							appLiveTimeMap.put(pkg, time);
						}
					}
				}
			} catch (Exception ex) {
				TVCommonLog.e("ServerTimeHelper", "initSaveData ex: " + ex.toString());
			}
		}
	}

	private void saveAppLiveTime() {
		if (appLiveTimeMap == null) {
			MtaSdkUtils.setStringForKey(TvTencentSdk.getmInstance().getContext(), appLiveTimeKey, "");
		} else {
			try {
				JSONArray array = new JSONArray();
				JSONObject jsonObj = new JSONObject();
				Iterator<String> iterator = appLiveTimeMap.keySet().iterator();
				while (iterator.hasNext()) {
					String curKey = iterator.next();
					jsonObj.put("app_pkg", curKey);
					jsonObj.put("live_time", appLiveTimeMap.get(curKey));
					array.put(jsonObj);
					// A fresh object is made for each entry, since the array holds the object
					// itself and reusing it would make every element the last one.
					jsonObj = new JSONObject();
				}
				MtaSdkUtils.setStringForKey(TvTencentSdk.getmInstance().getContext(), appLiveTimeKey, array.toString());
			} catch (Exception ex) {
				TVCommonLog.e("ServerTimeHelper", "saveAppLiveTime ex: " + ex.toString());
			}
		}
	}
}
