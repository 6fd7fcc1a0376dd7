/*
 * Keeps one process-wide device guid: it gets the guid from a server, caches it in memory,
 * SharedPreferences and an external file, and reports it with device details. Every public entry
 * calls init first, and init fixes the running mode, app id, server domain and log setup once.
 * POSITIVE mode allows getGuid and applyGuidAsync, while PASSIVE mode only accepts a guid handed
 * in through registerGuid. Network work runs on new threads through GuidApplyTask and
 * GuidReportTask, which call back into fetchGuid or doReport. Each task clears its
 * guidApplyRunning or guidReportRunning flag, and these flags keep at most one apply and one
 * report in flight.
 */
package com.tencent.oma.push.guid;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.tencent.oma.log.core.ConsoleLogger;
import com.tencent.oma.log.core.LogFormatter;
import com.tencent.oma.log.core.LogLevel;
import com.tencent.oma.util.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GUID客户端管理类
 */
public class GuidClient {

	/**
	 * 将在log日志中携带，方便过滤和筛选日志
	 */
	public static final String LOG_TAG = "push_guid";
	/**
	 * guid sdk的版本
	 */
	public static final String VERSION = "1.0.2";
	/**
	 * 为true时，初始化未指定appid则通过反射获取AppKey作为appid
	 */
	@SuppressWarnings("unused")
	public static volatile boolean useAppKey = false;
	/**
	 * 控制日志输出的级别
	 */
	private static volatile String logLevel = "ERROR";
	/**
	 * 日志上报域名
	 */
	@SuppressWarnings("unused")
	private static String logDomain = "log.push.example";

	/**
	 * Set by the first successful init; buildDeviceInfo, saveReportTime and setLogLevel use it
	 * instead of a caller's context, so they depend on init having run.
	 */
	private Context appContext;
	/**
	 * 获取和上报GUID服务器的域名
	 */
	private volatile String guidDomain = "test.guid.example";
	/**
	 * sdk是否已初始化
	 */
	private volatile boolean initialized = false;
	/**
	 * sdk最近一次上报时间戳（秒）
	 */
	private long lastReportTime = -1L;
	/**
	 * 客户端APPID,通过初始化时参数指定的AppId或AppKey获取
	 */
	private String appId = null;
	/**
	 * GUID
	 */
	private volatile String guid = null;

	/**
	 * guid申请是否在进行中
	 */
	volatile boolean guidApplyRunning = false;
	/**
	 * guid上报是否在进行中
	 */
	volatile boolean guidReportRunning = false;
	/**
	 * 当前sdk运行模式
	 */
	private Mode runningMode = Mode.PASSIVE;

	/**
	 * Not public; code outside the package reaches the shared instance through getInstance.
	 */
	GuidClient() {
	}

	/**
	 * Takes effect only before the first init; resolveAppId reads it once, and buildDeviceInfo
	 * sends it as isappkey "1" or "0" in every request body.
	 */
	public static void useAppKey() {
		GuidClient.useAppKey = true;
	}

	public static boolean isAppKeyInUse() {
		return useAppKey;
	}

	public static GuidClient getInstance() {
		return GuidClientHolder.INSTANCE;
	}

	/**
	 * Both URLs read guidDomain at call time, so they use the domain chosen by init, or the field
	 * default before init.
	 */
	private String buildApplyUrl() {
		return "http://" + this.guidDomain + "/guid/fe/apply";
	}

	private String buildReportUrl() {
		return "http://" + this.guidDomain + "/guid/fe/report";
	}

	/**
	 * 设置日志上报域名
	 */
	public synchronized static void setLogReportDomain(String domain) {
		logDomain = domain;
	}

	/**
	 * Example: app id "abc" gives ".ids/.abc.data", so each app id has its own external copy.
	 */
	private static String dataFileName(String appkey) {
		return ".ids/." + appkey + ".data";
	}

	/**
	 * Creates the .plogs folder under GuidUtils.getStorageDir on every call; the result of mkdirs
	 * is ignored, so the path is returned whether or not creation worked.
	 */
	private static String getPlogsDir(Context context) {
		String plogDir = GuidUtils.getStorageDir(context) + File.separator + ".plogs";
		File dir = new File(plogDir);
		dir.mkdirs();
		return plogDir;
	}

	/**
	 * Checks only for non-empty and exactly 40 characters, with no check on the characters;
	 * decides whether a mid or appkey qualifies for reporting.
	 */
	private boolean isSha1Guid(String candidate) {
		return !GuidUtils.isEmpty(candidate) && candidate.length() == 40;
	}

	/**
	 * Any non-empty 32-character string passes; this is the only validity test applied to cached,
	 * stored and server-supplied guids.
	 */
	boolean isMd5Guid(String candidate) {
		return !GuidUtils.isEmpty(candidate) && candidate.length() == 32;
	}
	
	/**
	 * 初始化运行模式、AppId、日志配置等
	 */
	public synchronized void init(Context context, String appId)
			throws GuidSdkException {
		Context app = context.getApplicationContext();
		// Only the first successful call does any work; later calls, including ones passing a
		// different appId, change nothing.
		if (!this.initialized) {
			this.appContext = app.getApplicationContext();
			this.runningMode = GuidConfig.getRunningMode();
			Logger.info("Running in "+this.runningMode.toString()+" mode");
			// If this throws, initialized stays false and the next public call repeats the whole
			// setup, since every entry point calls init again.
			resolveAppId(app, appId);
			applyGuidDomain();
			configureLog(app);
			// Set last so that a partly failed setup is never treated as done.
			this.initialized = true;
			Logger.info("guid initialized");
		}
	}

	/**
	 * 更新日志等级并重新配置日志
	 * 
	 * @param level			日志等级
	 */
	private void setLogLevel(String level) {
		// Locks on the class because logLevel is static and configureLog reads it; this runs on
		// report threads through handleLogLevel.
		synchronized (GuidClient.class) {
			logLevel = level;
			configureLog(this.appContext);
		}
	}

	/**
	 * Matches are case-sensitive: TRACE maps to VERBOSE, and FATAL, lowercase names or any unknown
	 * name map to ASSERT. level must be non-null because equals is called on it.
	 */
	private LogLevel parseLogLevel(String level) {
		if (level.equals("TRACE"))
			return LogLevel.VERBOSE;
		if (level.equals("DEBUG"))
			return LogLevel.DEBUG;
		if (level.equals("INFO"))
			return LogLevel.INFO;
		if (level.equals("WARN"))
			return LogLevel.WARN;
		if (level.equals("ERROR"))
			return LogLevel.ERROR;
		if (level.equals("FATAL"))
			return LogLevel.ASSERT;
		return LogLevel.ASSERT;
	}
	
	public void configureLog(Context context) {
		// Both branches enable file logging into .plogs and attach a ConsoleLogger. Debug mode
		// also turns console output on; the other branch turns it off and caps the log file size
		// from GuidConfig.
		if (GuidConfig.isDebugEnable()) {
			Logger.setLogEnabled(true);
			Logger.setDefaultTag(LOG_TAG);
			Logger.setConsoleEnabled(true);
			Logger.setFileEnabled(true);
			Logger.setLogDir(getPlogsDir(context));
			LogFormatter formatter = new LogFormatter(
					context);
			Logger.setFormatter(formatter);
			// Example: with the default "ERROR" the console logger is built at LogLevel.ERROR; an
			// empty level falls back to DEBUG.
			LogLevel consoleLevel = GuidUtils
					.isEmpty(logLevel) ? 
	        		LogLevel.DEBUG:parseLogLevel(logLevel) ;
			ConsoleLogger cl = new ConsoleLogger(
					consoleLevel);
			Logger.addLogger(cl);
		}else{
			Logger.setLogEnabled(true);
			Logger.setDefaultTag(GuidClient.LOG_TAG);
			Logger.setConsoleEnabled(false);
			Logger.setFileEnabled(true);
			Logger.setLogDir(getPlogsDir(context));
			LogFormatter formatter = new LogFormatter(
					context);
			Logger.setFormatter(formatter);
			LogLevel consoleLevel = GuidUtils
					.isEmpty(GuidClient.logLevel) ? 
	        		LogLevel.DEBUG:parseLogLevel(GuidClient.logLevel);
			ConsoleLogger cl = new ConsoleLogger(
					consoleLevel);
			Logger.addLogger(cl);
			Logger.setMaxFileSize(GuidConfig.getMaxLogFileSize());
		}
		
	}
	
	private void applyGuidDomain() {
		// Read only during init, so a later config change does not reach a client that is already
		// initialized.
		this.guidDomain = GuidConfig.getGuidDomain();
		Logger.info("Using guid domain name : "+this.guidDomain);
	}

	/**
	 * GUID在服务器端生成时，需要APPID参数
	 */
	private void resolveAppId(Context context, String appId)
			throws GuidSdkException {
		// An explicit appId always wins; the reflection path runs only when appId is null and
		// useAppKey is set, and otherwise init fails.
		if (appId != null) {
			this.appId = appId;
			Logger.info("appid is "+appId);
		} else if (useAppKey) {
			try {
				// Looks up a statistics class by name and calls its getAppKey(Context); the method
				// is static, so the receiver passed to invoke is ignored.
				Class<?> wdkCls = Class
						.forName("com.tencent.stat.StatConfig");
				Method m = wdkCls.getMethod("getAppKey",
						new Class<?>[] { Context.class });
				String candidateAppId = (String) m.invoke(wdkCls,
						new Object[] { context });
				if (candidateAppId == null) {
					Logger.error("Get appkey from wdk failed");
					// Thrown inside the try, so the catch below logs it again and wraps it as "get
					// appkey error" plus its text.
					throw new GuidSdkException("Get appkey from wdk failed");
				}
				Logger.info("Get appkey "+candidateAppId+" from wdk");
				this.appId = candidateAppId;
			} catch (Exception ex) {
				Logger.errorWithException(
						"Get appkey error from wdk when using reflection "
								+ ex.toString(), ex);
				// Passes ex.getCause() rather than ex, so the wrapped cause is whatever lies under
				// the caught exception.
				throw new GuidSdkException("get appkey error" + ex.toString(),
						ex.getCause());
			} 
		} else {
			throw new GuidSdkException("appid can't be null");
		}
	}
	
	/**
	 * 返回GUID，当内存中或持久化存储中有GUID时直接返回，
	 * 否则进行异步的GUID申请并返回"0"。
	 */
	public String getGuid(Context context) throws GuidSdkException {
		// Passes a null appId, so if init has not yet run with an app id, this succeeds only when
		// useAppKey is set and the reflected key is found.
		init(context, null);
		if(this.runningMode!=Mode.POSITIVE)throw new GuidSdkException("Can't call this method in current running mode");
		// Checking memory first avoids reading preferences and the file on repeated calls.
		if(isMd5Guid(guid)){
			return guid;
		}else{
			try {
				guid = loadGuid(context);
				boolean testOk = isMd5Guid(guid);
				if (!testOk) {
					// Starts an apply with no callback and returns "0" at once; a later call finds
					// the saved guid after the apply finishes. If an apply is already running,
					// nothing new starts.
					applyGuidAsync(context, null);
				}
				return testOk ? guid : "0";
			} catch (NoSuchAlgorithmException ex) {
				Logger
						.errorWithException("Get guid error " + ex.toString(),
								ex);
				throw new GuidSdkException(ex.toString(), ex.getCause());
			} catch (UnsupportedEncodingException ex) {
				Logger.errorWithException(ex.toString(), ex);
				throw new GuidSdkException(ex.toString(), ex.getCause());
			} 
		}
	}

	/**
	 * 获取GUID，回调方式。未获取到时进行异步的GUID申请。
	 */
	public void getGuid(Context context, GuidCallBack callback)
			throws GuidSdkException {
		init(context, null);
		if(this.runningMode!=Mode.POSITIVE)throw new GuidSdkException("Can't return guid in current running name");
		
		try {
			// The callback runs on the caller's thread when a guid is cached or stored, and
			// otherwise later on the apply thread.
			if (isMd5Guid(guid)) {
				if (callback != null)
					callback.onSuccess(guid);
			} else {
				guid = loadGuid(context);
				if (isMd5Guid(guid)) {
					if (callback != null)
						callback.onSuccess(guid);
				} else {
					// If an apply is already in progress, this callback gets onError(-1, "guid
					// apply is running") immediately rather than the running apply's result.
					applyGuidAsync(context, callback);
				}
			}
		} catch (NoSuchAlgorithmException ex) {
			Logger.errorWithException(
					"Get guid error with callback error " + ex.toString(), ex);
			throw new GuidSdkException(ex.toString());
		} catch (UnsupportedEncodingException ex) {
			Logger.errorWithException(ex.toString(), ex);
			throw new GuidSdkException(ex.toString(), ex.getCause());
		} 
	}

	/**
	 * 从服务器申请GUID并保存
	 */
	String fetchGuid(Context context) throws NetworkException,
			IOException{
		// Runs on the apply thread; a guid already in memory is returned with no network call.
		if (isMd5Guid(guid))
			return guid;
		if (GuidUtils.isNetworkAvailable(context)) {
				try{
					// The request holds imei, imsi, appid, ostype and isappkey; both the request
					// and the reply pass through TransportCodec.
					JSONObject reqJson = buildDeviceInfo();
					Logger.debug("guid apply request:"+reqJson.toString());
					String response = HttpHelper.post(buildApplyUrl(),
							TransportCodec.encode(reqJson.toString()));
					
					// parseResponse throws for any non-zero code before the guid field is read.
					JSONObject json = parseResponse(TransportCodec.decode(response));
					// The field is assigned before validation, so a badly formed server value also
					// replaces the in-memory guid.
					guid = json.getString("guid");
					if (isMd5Guid(guid)) {
						saveGuid(context);
						return guid;
					}
					throw new ServerException(0, "guid format err");
				}catch (JSONException ex){
					throw new IOException("json parse err", ex);
				}catch (NoSuchAlgorithmException ex) {
					throw new IOException("md5 algorithm is not available " + ex.toString(), ex);
				}catch(java.lang.Throwable ex){
					ex.printStackTrace();
					Logger.info("throwable:"+ex.toString());
				}
		}else{
			throw new NetworkException("network isn't available");
		}
		return "";
		
	}

	/**
	 * 申请GUID，异步方式。该方法可多次调用。
	 */
	public synchronized void applyGuidAsync(Context context,
			GuidCallBack callback) throws GuidSdkException {
		init(context, null);
		if(this.runningMode!=Mode.POSITIVE)throw new GuidSdkException("Can't call this method in current running name");
		
		// Synchronized with the set below, so two callers can't both start an apply; GuidApplyTask
		// clears the flag when it ends.
		if (this.guidApplyRunning) {
			if (callback != null) {
				callback.onError(-1, "guid apply is running");
			}
			return;
		}
		this.guidApplyRunning = true;
		GuidApplyTask asyncApplyTask = new GuidApplyTask(
				this, context, callback);
		// Each apply gets a new plain thread.
		Thread asyncApplyThread = new Thread(asyncApplyTask);
		asyncApplyThread.start();
	}

	/**
	 * 注册guid，当设备已获取到GUID并可通知sdk时使用。
	 */
	public synchronized void registerGuid(Context context, String guid,
			String appkey) throws GuidSdkException {
		init(context, null);
		// Unlike the other mode checks, this throws an unchecked RuntimeException.
		if(this.runningMode!=Mode.PASSIVE)throw new RuntimeException("can't call this method in current running mode");
		if (!isMd5Guid(guid)){
			throw new GuidSdkException("guid format error");
		}
		try {
			String tmp = loadGuid(context);
			// Writes only when the stored guid is missing or differs, so registering the same guid
			// again causes no write and no report.
			if (!(isMd5Guid(tmp)) || !tmp.equals(guid)) {
				this.guid = guid;
				saveGuid(context);
				// Reports only when appkey has 40 characters. noTimeLimit skips the daily limit,
				// but a report already running still blocks this one.
				if (isSha1Guid(appkey))
					startReport(context, appkey, null,null,true);
			}
		} catch (NoSuchAlgorithmException ex) {
			Logger.errorWithException(ex.toString(), ex);
			throw new GuidSdkException(ex.toString(), ex);
		} catch (UnsupportedEncodingException ex) {
			Logger.errorWithException(ex.toString(), ex);
			throw new GuidSdkException(ex.toString(), ex);
		} 
	}

	/**
	 * 上报GUID和设备的新媒体号
	 * 
	 * @param sdkAppKey
	 *            SDK AppKey不能为空
	 * @param callback
	 * 			  可以为null
	 */
	public synchronized void reportAsync(Context context, String sdkAppKey,final Map params,
			final GuidReportCallBack callback) {
		try {
			// An init failure becomes onError(-1, ...) rather than an exception. There is no
			// running-mode check, so reports work in both modes.
			init(context, null);
		} catch (GuidSdkException ex) {
			Logger.error(" init error in report async");
			if (callback != null) {
				callback.onError(-1,
						"don't initialize guid service or appkey is null");
			}
			return;
		}
		// With noTimeLimit false, nothing starts when shouldReport refuses, and the callback is
		// then never called.
		startReport(context, sdkAppKey, params,callback, false);
	}

	private synchronized void startReport(Context context,
			String sdkAppKey, Map params,final GuidReportCallBack callback,
			boolean noTimeLimit) {
		if (this.guidReportRunning) {
			if (callback != null)
				callback.onError(-1, "guid report is running");
			return;
		}
		if ((noTimeLimit) || (shouldReport(context, sdkAppKey))) {
			// Set before the thread starts; GuidReportTask clears it in finally.
			this.guidReportRunning = true;
			GuidReportTask reportTask = new GuidReportTask(this, context,
					sdkAppKey, params,callback);
			Thread reportThread = new Thread(reportTask);
			reportThread.start();
		}
	}

	/**
	 * 上报GUID信息到服务器
	 */
	boolean doReport(Context context, String mid,Map params)
			throws ServerException, NetworkException, IOException {
		// Runs on the report thread; mid is the sdkAppKey or appkey passed to reportAsync or
		// registerGuid.
		if (GuidUtils.isNetworkAvailable(context)) {
			Logger.info("guid report starting ...");
			JSONObject json;
			try {
				// Reads the in-memory guid field, which is added only when it has 32 characters.
				json = buildGuidRequest(guid);
				json.put("mid", mid);
				if(params!=null){
					
					// Keys and values must be non-null Strings; empty values are skipped, and a
					// key that matches an existing field such as appid replaces its value.
					for(Object obj:params.entrySet()){
						Map.Entry entry = (Map.Entry) obj;
						if(!((String)entry.getValue()).isEmpty())
							json.put((String)entry.getKey(), entry.getValue());
					}
				}
				Logger.debug("guid report msg :"+json.toString());
				String response = HttpHelper.post(buildReportUrl(),
						TransportCodec.encode(json.toString()));
				json = parseResponse(TransportCodec.decode(response));
				// The reply can change the log level through a loglevel field.
				handleLogLevel(json);
				// The time is saved only after a successful reply, so a failed report leaves the
				// daily window open for a retry.
				markReported();
				Logger.info("guid report end");
				return true;
			} catch (JSONException ex) {
				throw new IOException("parse json err", ex);
			}
		} else {
			throw new NetworkException("network isn't available");
		}
		
	}

	/**
	 * Example: lastReportTime 1000 and now 87401 give a gap of 86401 seconds, which is over 86400,
	 * so a report goes out; a gap of exactly 86400 does not. A mid that isn't 40 characters never
	 * reports.
	 */
	private boolean shouldReport(Context context, String newMid) {
		if (isSha1Guid(newMid)) {
			long now = System.currentTimeMillis() / 1000L;
			// Loaded lazily from preferences; the stored default -1 means no earlier report, so a
			// report goes out at once.
			if (this.lastReportTime <= 0) {
				this.lastReportTime = getLastReportTime(context);
			}
			if ((this.lastReportTime <= 0) || (now - this.lastReportTime > 86400))
				return true;
		}
		return false;
	}

	private void handleLogLevel(JSONObject json) {
		// A missing or empty loglevel leaves logging unchanged.
		String newLevel = json.optString("loglevel", "");
		if (!newLevel.isEmpty())
			setLogLevel(newLevel);
	}

	private JSONObject buildDeviceInfo() throws JSONException {
		String imei = "";
		String imsi = "";
		// Any failure reading the telephony service is swallowed and leaves the identifiers as
		// empty strings.
		try {
			TelephonyManager tm = (TelephonyManager) this.appContext
					.getSystemService("phone");
			imei = tm.getDeviceId();
			imsi = tm.getSubscriberId();
		} catch (Throwable e) {
			// 获取失败时保持为空字符串
		}
		JSONObject json = new JSONObject();
		json.put("imei", imei);
		json.put("imsi", imsi);
		json.put("appid", this.appId);
		json.put("ostype", "1");
		json.put("isappkey", useAppKey ? "1" : "0");
		return json;
	}

	protected JSONObject buildGuidRequest(String guid)
			throws JSONException {
		JSONObject json = buildDeviceInfo();
		addBuildInfo(json);
		if (isMd5Guid(guid))
			json.put("guid", guid);
		return json;
	}

	/**
	 * Adds the OS release, SDK string, model, brand, manufacturer and wlan0 MAC to the given
	 * object and returns that same object.
	 */
	protected JSONObject addBuildInfo(JSONObject json)
			throws JSONException {
		json.put("andver", android.os.Build.VERSION.RELEASE);
		json.put("addsdkver", android.os.Build.VERSION.SDK);
		json.put("mode", android.os.Build.MODEL);
		json.put("brand", android.os.Build.BRAND);
		json.put("manufacturer", android.os.Build.MANUFACTURER);
		json.put("mac", GuidUtils.getMacAddress("wlan0"));
		return json;
	}

	/**
	 * Code 0 returns the whole object; any other code throws ServerException with code and msg. A
	 * missing code or msg field throws JSONException instead.
	 */
	private JSONObject parseResponse(String result)
			throws ServerException, JSONException {
		JSONObject json = new JSONObject(result);
		int code = json.getInt("code");
		if (code != 0) {
			String msg = json.getString("msg");
			throw new ServerException(code, msg);
		}
		return json;
	}
	
	/**
	 * 存储GUID到preference和外部存储
	 */
	private boolean saveGuid(Context context)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// Both stores hold the GuidCodec-encoded form; the return value reflects only the external
		// write.
		String guidEnc = GuidCodec.encode(this.guid);
		saveGuidToPrefs(context, guidEnc);
		return saveGuidToExternal(guidEnc);
	}

	private void saveGuidToPrefs(Context context, String guidEnc) {
		Logger.debug("store guid in share preference");
		SharedPreferences preferences = context.getSharedPreferences(
				"__push.guid.file.name__", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(LOG_TAG, guidEnc);
		editor.commit();
	}

	private boolean saveGuidToExternal(String guidEnc) {
		Logger.debug("store guid in external storage");
		// The name comes from appId, so a guid stored under one app id is not found after init
		// with another.
		return GuidUtils
				.writeExternalFile(dataFileName(this.appId), guidEnc);
	}

	/**
	 * 从preference和外部存储读取GUID
	 */
	private String loadGuid(Context context)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		SharedPreferences preferences = context.getSharedPreferences(
				"__push.guid.file.name__", 0);

		String guidPrefEnc = preferences.getString(LOG_TAG, "");
		// Only present copies are decoded: an empty preference string or a null file read counts
		// as absent.
		String guidPrefDec = guidPrefEnc.isEmpty() ? 
				null : GuidCodec.decode(guidPrefEnc);
		String guidFileEnc = GuidUtils.readExternalFile(context,
				dataFileName(this.appId));
		String guidFileDec = guidFileEnc != null ? 
				GuidCodec.decode(guidFileEnc) : null;
				
		// The field is set as well as returned, so a load that finds nothing clears the in-memory
		// guid to null.
		guid = reconcileGuid(context, guidPrefDec, guidFileDec);
		return guid;
	}

	private String reconcileGuid(Context context, String prefGuid, String fileGuid) {
		String guid = null;
		// The preference copy wins when both are valid. Whichever store is missing or differs is
		// rewritten, so both agree afterwards; for example, a valid preference with an empty file
		// rewrites only the file.
		if (isMd5Guid(prefGuid)) {
			guid = prefGuid;
		} else if (isMd5Guid(fileGuid)) {
			guid = fileGuid;
		}
		if (guid == null)
			return null;

		try {
			String guidEnc = GuidCodec.encode(guid);
			if ((!isMd5Guid(prefGuid)) || (!(guid.equals(prefGuid)))) 
				saveGuidToPrefs(context, guidEnc);
			if ((!isMd5Guid(fileGuid)) || (!(guid.equals(fileGuid)))) 
				saveGuidToExternal(guidEnc);
		} catch (NoSuchAlgorithmException ex) {
			Logger.errorWithException(
					"store guid in external storage failed " + ex.toString(), ex);
		} catch (UnsupportedEncodingException ex) {
			Logger.errorWithException(ex.toString(), ex.getCause());
		} 
		return guid;
	}
	/**
	 * 获取上次上报GUID的时间戳
	 */
	private long getLastReportTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"__push.guid.file.name__", 0);
		// Returns -1 when no report has ever been saved.
		return preferences.getLong("push_report_time", -1L);
	}

	private void markReported() {
		// Kept in seconds to match the now value in shouldReport.
		this.lastReportTime = System.currentTimeMillis() / 1000L;
		saveReportTime(this.lastReportTime);
	}

	private void saveReportTime(long lastReportTime) {
		SharedPreferences preferences = this.appContext
				.getSharedPreferences("__push.guid.file.name__", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("push_report_time", lastReportTime);
		editor.commit();
	}

}
