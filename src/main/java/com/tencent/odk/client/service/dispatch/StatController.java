/*
 * Process-wide singleton behind the statistics API. Public calls check their arguments on the
 * caller's thread, then queue small task objects on taskExecutor, which is built over a one-thread
 * ScheduledThreadPoolExecutor. Recorded events go into an in-memory cache. Depending on network
 * state and report strategy, they are then sent at once, left for the batch-send cycle, or left
 * for the buffer-check cycle that writes them to SQLite while offline. connectionCount caps
 * concurrent sends at the send thread pool size. The controller also keeps the user record, cached
 * config and resend stamp in prefs, and samples events against per-event rules.
 */
package com.tencent.odk.client.service.dispatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.odk.OdkCommitEventCallback;
import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatAccount;
import com.tencent.odk.StatAppMonitor;
import com.tencent.odk.StatConfig;
import com.tencent.odk.StatGameUser;
import com.tencent.odk.client.storage.EventSqliteDao;
import com.tencent.odk.client.storage.StatEvent;
import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.monitor.SendMonitor;
import com.tencent.odk.client.repository.ReportLimits;
import com.tencent.odk.client.repository.vo.EventHandleType;
import com.tencent.odk.client.repository.vo.EventRule;
import com.tencent.odk.client.repository.vo.UserInfo;
import com.tencent.odk.client.service.dispatch.session.SessionTracker;
import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.service.event.ErrorEvent;
import com.tencent.odk.client.service.event.ErrorType;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.RunnerConfig;
import com.tencent.odk.client.utils.ScheduledPool;
import com.tencent.odk.client.utils.SystemUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class StatController {
	/**
	 * Backs the resend stamp, cached config and user record, so every method that reads it needs
	 * it assigned first.
	 */
	SharedPreferences prefs;
	private static volatile StatController instance = null;
	/**
	 * Static, so the context chosen by the first construction is shared by every task and by
	 * getAppContext.
	 */
	static Context appContext;
	/**
	 * One core thread runs the BufferCheckTask and BatchSendCheckTask ticks, and the thread
	 * factory receives this controller.
	 */
	private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(
			1, new SchedulerThreadFactory(this));
	RunnerConfig taskExecutor = new RunnerConfig(scheduler);
	/**
	 * The new-session, pause and resume tasks do nothing while this is false.
	 */
	AtomicBoolean started = new AtomicBoolean(false);
	/**
	 * The base fields hold interface totals from the last snapshotTraffic, while mobileBytes and
	 * wifiBytes accumulate growth over them. All four are changed under this object's lock.
	 */
	long baseMobileBytes = 0;
	long mobileBytes = 0;
	long baseWifiBytes = 0;
	long wifiBytes = 0;
	/**
	 * While this is empty, getDeviceId queues userFetchTask.
	 */
	volatile String deviceId = "";
	volatile String appKey = "";
	Runnable userFetchTask = new OmgidTask(
			this
	);
	protected volatile boolean crashed = false;
	/**
	 * compareAndSet from false to true lets only one caller queue the fetch until something clears
	 * the flag.
	 */
	AtomicBoolean userFetching = new AtomicBoolean(false);
	SessionTracker sessionManager;
	EventCache eventCache = new EventCache();
	/**
	 * Send slots in use, bounded by StatConfig.getSendThreadPoolSize(). sendPendingEvents and
	 * dispatchEvent take slots, and releaseConnection returns them.
	 */
	private int connectionCount = 0;
	/**
	 * These flags are true while a buffer-check or batch-send tick is booked. The IfNeeded methods
	 * set them with compareAndSet so only one cycle of each kind runs, and the tick tasks clear
	 * them to end a cycle.
	 */
	AtomicBoolean bufferCheckScheduled = new AtomicBoolean(false);
	AtomicBoolean batchSendScheduled = new AtomicBoolean(false);
	// 事件统计是否开启
	boolean eventReportEnabled = false;
	NetworkChangeListener callbackListener = new NetworkChangeHandler(this);
	// 事件提交完成通知
	private WeakReference commitCallbackRef = null;
	// 是否提交当前已记录event中
	private AtomicBoolean commitPending = new AtomicBoolean(false);

	/**
	 * Falls back to the given context when getApplicationContext returns null. The installed
	 * CrashHandler is given the previous default handler. Any failure after the null check is
	 * reported under 1001 and swallowed, leaving a controller built only in part.
	 */
	private StatController(Context context) {
		if (context == null) {
			Logger.error("ODK init The Context can not be null!");
			throw new IllegalArgumentException("init context is null");
		}
		try {
			Context ctx = context.getApplicationContext();
			if (ctx == null) {
				Logger.warn("ODK init The application is null, use customer context");
				appContext = context;
			} else {
				appContext = ctx;
			}

			taskExecutor.execute(new InitTask(this));
			sessionManager = new SessionTracker(appContext,
					taskExecutor);
			sessionManager.registerLifecycle();

			if (StatConfig.isAutoExceptionCaught()) {
				Thread.UncaughtExceptionHandler targetHandler = Thread
						.getDefaultUncaughtExceptionHandler();
				Thread.UncaughtExceptionHandler proxy = new CrashHandler(
						appContext, targetHandler);
				Thread.setDefaultUncaughtExceptionHandler(proxy);
			}
		} catch (Throwable e) {
			ExceptionReportManager.getInstance(context).reportExceptionSimple(
					e,
					1001,
					"init " + e.toString());
			Logger.exception("odk init",
					e);
			Logger.error("init failed, odk will be disabled");
		}

	}

	/**
	 * Double-checked locking on the volatile instance: the first caller's context builds the
	 * controller, and later contexts are ignored. A null context on that first call throws
	 * IllegalArgumentException and leaves instance null.
	 */
	public static StatController getInstance(Context context) {
		if (instance == null) {
			synchronized (StatController.class) {
				if (instance == null) {
					instance = new StatController(context);
				}
			}
		}
		return instance;
	}

	public boolean isStarted() {
		return this.started.get();
	}

	/**
	 * Returns the current value at once, possibly empty. The fetch is only queued, so whatever it
	 * finds shows up in later calls.
	 */
	public String getDeviceId() {
		if (TextUtils.isEmpty(deviceId)
				&& userFetching.compareAndSet(false, true)) {
			taskExecutor.execute(userFetchTask);
		}
		return deviceId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void trackEvent(Context context, String eventId) {
		// Routed through the page-begin path with no properties, so it is ignored while automatic
		// activity statistics are on.
		trackBeginPage(context, eventId, null);
	}

	public void trackEventSimple(Context context, String eventId) {
		// Routed through the page-end path with no properties, so the same automatic-statistics
		// check applies.
		trackEndPage(context, eventId, null);
	}

	public void reportException(Context context, Throwable exception) {
		if (exception == null) {
			Logger.error("reportException exception can not be null!");
			return;
		}

		// Only the null check runs on the caller's thread; the report itself is built on the task
		// executor.
		taskExecutor.execute(new ExceptionReportTask(
				this, exception));
	}

	public void reportError(Context context, String errorCode) {
		if (TextUtils.isEmpty(errorCode)) {
			Logger.error("reportError err can not be null!");
			return;
		}
		taskExecutor.execute(new ErrorReportTask(
				this, errorCode));

	}

	public void trackTimeIntervalEvent(Context context, int time_interval,
			String event_id, Properties properties) {
		if (TextUtils.isEmpty(event_id)) {
			Logger.error("trackCustomKVTimeIntervalEvent event_id can not be null!");
			return;
		}

		taskExecutor.execute(new 
				CustomKVTimeIntervalTask(this,
						event_id, properties, time_interval));
	}

	public void trackBeginEvent(Context context, String event_id, String[] tags,
			Properties properties) {
		if (TextUtils.isEmpty(event_id)) {
			Logger.error("trackCustomBeginEvent event_id can not be null!");
			return;
		}
		taskExecutor.execute(new CustomBeginEventTask(this,
				event_id, tags, properties));
	}

	public void trackEndEvent(Context context, String event_id, String[] tags,
			Properties properties) {
		if (TextUtils.isEmpty(event_id)) {
			Logger.error("trackCustomEndEvent event_id can not be null!");
			return;
		}
		taskExecutor.execute(new CustomEndEventTask(this,
				event_id, tags, properties));
	}

	public void reportQQNumber(Context context, String qq) {
		if (TextUtils.isEmpty(qq)) {
			Logger.warn("qq num is null or empty.");
			return;
		}
		taskExecutor.execute(
				new QQReportTask(this, qq));

	}

	public void reportAccount(Context context, StatAccount statAccount) {
		if (statAccount == null || statAccount.getAccount() == null
				|| statAccount.getAccount().length() <= 0) {
			Logger.warn("account is null " + "or empty.");
			return;
		}

		taskExecutor.execute(new AccountReportTask(
				this, statAccount));

	}
	
	public void reportAppMonitorStat(Context context, StatAppMonitor appMonitor) {
		if(appMonitor == null) {
			Logger.error("The StatAppMonitor "
					+ "of StatService.reportAppMonitorStat() can not be null!");
			return;
		}
		if(appMonitor.getInterfaceName() == null) {
			Logger.error("The interfaceName of StatAppMonitor "
					+ "on StatService.reportAppMonitorStat() can not be null!");
			return;
		}
		
		taskExecutor.execute(new AppMonitorReportTask(
				this, appMonitor));

	}

	public void startNewSession(Context context) {
		taskExecutor.execute(new NewSessionTask(this));
	}

	public void onResume(Context context) {
		if (context == null) {
			Logger.error("onResume context can not be null!");
			return;
		}

		// The page key is the context's runtime class name, so all instances of one class share a
		// name. The time is read here, before queuing.
		final String eventId = context.getClass().getName();
		final long timestamp = System.currentTimeMillis();
		taskExecutor.execute(new ResumeTask(this, eventId,
				timestamp));

	}

	public void reportGameUser(Context context, StatGameUser gameUser) {
		if (gameUser == null) {
			Logger.error("The gameUser of StatService.reportGameUser() can not be null!");
			return;
		}
		taskExecutor.execute(new GameUserTask(this, gameUser));
	}

	public void onPause(Context context) {
		if (context == null) {
			Logger.error("onPause context can not be null");
			return;
		}
		// Mirrors onResume: the same class-name key lets the session tracker pair this pause with
		// the matching resume.
		final String eventId = context.getClass().getName();
		final long timestamp = System.currentTimeMillis();
		taskExecutor.execute(new PauseTask(this, eventId,
				timestamp));
	}

	/**
	 * The event is always cached first. Online, sendPendingEvents drains batches up to the
	 * connection limit; offline, flushAllEvents moves the whole cache to SQLite.
	 */
	public void saveAndFlushEvent(long time_interval, String event_id) {
		StatEvent e = new StatEvent(-1, event_id, 1, 0,
				System.currentTimeMillis());
		e.setTimeInterval(time_interval);
		eventCache.add(e);
		NetworkInfo2 networkInfo = NetworkInfo2.getInstance(appContext);
		if (networkInfo.isConnected()) {
			sendPendingEvents();
		} else {
			flushAllEvents();
		}
	}

	/**
	 * Offline, the event is cached and the buffer cycle is ensured. Online, one send is counted,
	 * then the strategy decides. INSTANT dispatches now, and BATCH caches and ensures the batch
	 * cycle. ONLY_WIFI dispatches on Wi-Fi and buffers otherwise, and APP_LAUNCH buffers.
	 */
	public void recordEvent(String event_id, long time_interval) {
		if (TextUtils.isEmpty(event_id)) {
			return;
		}
		StatEvent e = new StatEvent(-1, event_id, 1, 0,
				System.currentTimeMillis());
		e.setTimeInterval(time_interval);
		NetworkInfo2 networkInfo = NetworkInfo2.getInstance(appContext);
		if (!networkInfo.isConnected()) {
			eventCache.add(e);
			scheduleBufferCheckIfNeeded();
			return;
		}
		// Counted only on the online path; offline events skip SendMonitor.
		SendMonitor.record(appContext, 1);
		OdkStatReportStrategy reportStrategy = StatConfig
				.getReportStrategy(appContext);
		if (reportStrategy == OdkStatReportStrategy.INSTANT) {
			dispatchEvent(e);
			return;
		}
		switch (reportStrategy) {
		case BATCH:
			eventCache.add(e);
			scheduleBatchCheckIfNeeded();
			break;
		case ONLY_WIFI:
			if (networkInfo.isWifi()) {
				dispatchEvent(e);
			} else {
				eventCache.add(e);
				scheduleBufferCheckIfNeeded();
			}
			break;
		case APP_LAUNCH:
			eventCache.add(e);
			scheduleBufferCheckIfNeeded();
			break;
		}
	}

	/**
	 * compareAndSet makes concurrent callers book a single tick. BufferCheckTask then rebooks
	 * itself until the network returns.
	 */
	final void scheduleBufferCheckIfNeeded() {
		if (bufferCheckScheduled.compareAndSet(false, true)) {
			scheduleBufferCheckCycle();
		}
		if (eventCache.count() > StatConfig.getMaxBatchReportCount()) {
			EventSqliteDao dao = EventSqliteDao.getInstance(appContext);
			dao.storeEvents(null, false);
		}
	}

	/**
	 * Books one run only, after ReportLimits.getReportInterval() milliseconds. The cycle lasts
	 * only as long as each tick rebooks.
	 */
	final void scheduleBufferCheckCycle() {
		scheduler.schedule(new BufferCheckTask(this),
				ReportLimits.getReportInterval(), TimeUnit.MILLISECONDS);
	}

	/**
	 * Takes one slot per batch until the limit is reached. Example: limit 3, one slot in use. Slot
	 * 2 sends a batch. If the next removeBatch returns null, sendEvents hands that slot back and
	 * the loop breaks. With another batch it sends, and the loop stops at 3.
	 */
	final void sendPendingEvents() {
		while (connectionCount < StatConfig.getSendThreadPoolSize()) {
			connectionCount++;
			List<StatEvent> batch = eventCache.removeBatch();
			sendEvents(batch);
			if (batch == null) {
				break;
			}
		}
	}

	/**
	 * Stops only when removeBatch returns null, storing each batch it gets along the way.
	 */
	final void flushAllEvents() {
		while (true) {
			List<StatEvent> batch = eventCache.removeBatch();
			EventSqliteDao dao = EventSqliteDao.getInstance(appContext);
			dao.storeEvents(batch, false);
			if (batch == null) {
				break;
			}
		}
	}

	/**
	 * With a free slot, an empty cache sends the event alone. Otherwise the event joins the cache
	 * and one batch goes out, so older cached events leave first. With no slot, the event waits in
	 * the cache, and a batch goes out once the cache passes getMaxBatchReportCount. For example,
	 * with a max of 30, the 31st cached event triggers it.
	 */
	private void dispatchEvent(StatEvent event) {
		if (connectionCount < StatConfig.getSendThreadPoolSize()) {
			connectionCount++;
			if (eventCache.count() == 0) {
				Logger.debug("try send : " + event.getContent());
				sendSingleEvent(event);
			} else {
				eventCache.add(event);
				List<StatEvent> toSend = eventCache.removeBatch();
				sendEvents(toSend);
			}

		} else {
			eventCache.add(event);
			if (eventCache.count() > StatConfig.getMaxBatchReportCount()) {
				List<StatEvent> batch = eventCache.removeBatch();
				sendEvents(batch);
			}
		}
	}

	/**
	 * Books the batch cycle once, then sends a batch early when the cache holds more than the max
	 * batch report count. With a max of 30, the 31st cached event triggers it.
	 */
	final void scheduleBatchCheckIfNeeded() {
		if (batchSendScheduled.compareAndSet(false, true)) {
			scheduleBatchSendCycle();
		}
		if (eventCache.count() > StatConfig.getMaxBatchReportCount()) {
			List<StatEvent> batch = eventCache.removeBatch();
			sendEvents(batch);
		}
	}

	/**
	 * The delay is StatConfig.getBatchSendCycle() milliseconds, and BatchSendCheckTask rebooks
	 * under BATCH.
	 */
	final void scheduleBatchSendCycle() {
		scheduler.schedule(new BatchSendCheckTask(this),
				StatConfig.getBatchSendCycle(), TimeUnit.MILLISECONDS);
	}

	/**
	 * For null or empty input nothing is sent, so the slot the caller took is returned here.
	 * Non-empty batches go to the data pool together with taskExecutor.
	 */
	void sendEvents(List<StatEvent> pendingSend) {
		if (pendingSend == null || pendingSend.size() == 0) {
			releaseConnection();
			return;
		}
		EventSendTask sendTask = new EventSendTask(
				appContext, pendingSend,
				taskExecutor);
		ScheduledPool.executeDataTask(sendTask);
	}

	private void sendSingleEvent(StatEvent event) {
		EventSendTask sendTask = new EventSendTask(
				appContext, event,
				taskExecutor);
		ScheduledPool.executeDataTask(sendTask);
	}

	protected void clearCache() {
		taskExecutor.execute(new BatchSendTask(this));
	}

	/**
	 * Never lets the count go below zero. At zero it only logs, and only under INSTANT.
	 */
	final void releaseConnection() {
		if (connectionCount > 0) {
			connectionCount--;
			if (connectionCount != 0 && eventCache.count() != 0) {
				Logger.debug("release one connection , still " + connectionCount
						+ " connection not release  , still "
						+ eventCache.count() + " events in cache");
			}
		} else {
			if (StatConfig.getReportStrategy(appContext) == OdkStatReportStrategy.INSTANT) {
				Logger.error("error  connection num , currentConnectionNum : "
						+ connectionCount);
			}
		}

	}

	static 	public Context getAppContext() {
		return appContext;
	}

	/**
	 * Skipped when the resend_num stamp written by markResendSent falls on today, per
	 * SystemUtils.isSameDay.
	 */
	public void resendCachedRecords(long lastMidnightTs) {
		if (shouldResend()) {
			ResendCachedTask task = new ResendCachedTask(
					appContext, lastMidnightTs);
			ScheduledPool.executeNormalTask(task);
		}

	}

	final boolean shouldResend() {
		return !SystemUtils.isSameDay(prefs.getLong("resend_num", 0L));
	}

	public void markResendSent() {
		Logger.debug("send record num ok");
		prefs.edit().putLong("resend_num", System.currentTimeMillis()).commit();
	}

	/**
	 * Acts only when automatic exception capture is off. It then marks crashed and writes the
	 * error JSON to SQLite directly on the calling thread, not through the task queue. Failures
	 * here are only logged.
	 */
	public void reportCrash(Context context, Throwable ex, Thread t) {
		if (!StatConfig.isAutoExceptionCaught()) {
			crashed = true;
			try {
				ErrorEvent crashEvent = new ErrorEvent(context,
						ErrorType.AUTO_EXCEPTION, ex.getMessage(), ex, t);
				String content = crashEvent.toJson();
				EventSqliteDao dao = EventSqliteDao.getInstance(context);
				dao.insertException(content);
			} catch (Throwable e) {
				Logger.exception(
						"reportCrash", e);
			}
		}
	}

	public String getCachedConfig() {
		return prefs.getString("cfg_content", "");
	}

	public void saveConfig(String content, String sig) {
		prefs.edit().putString("cfg_content", content).commit();
	}

	/**
	 * Returns null when no user is stored or the JSON fails to parse. Missing keys get the opt*
	 * defaults, and usi is read only when present, otherwise false.
	 */
	public UserInfo getUserInfo() {
		UserInfo userInfo = null;

		String userJson = prefs.getString("user", "");
		if (TextUtils.isEmpty(userJson)) {
			return userInfo;
		} else {
			try {
				JSONObject json = new JSONObject(userJson);
				String uid;
				uid = json.optString("uid");
				int ut = json.optInt("ut");
				String av = json.optString("av");
				long ts = json.optLong("ts");
				boolean usi = false;
				if (json.has("usi")) {
					usi = json.getBoolean("usi");
				}
				userInfo = new UserInfo(uid, ut, av, ts, usi);

			} catch (Throwable e) {
				Logger.exception(
						"queryUser", e);
				ExceptionReportManager.getInstance(appContext)
						.reportExceptionSimple(e,
								8001,
								"queryUser error : " + e.toString());
			}
		}

		return userInfo;
	}

	/**
	 * Writes all five fields as one JSON string under "user", the format getUserInfo parses.
	 * commit writes synchronously.
	 */
	public void insertUser(UserInfo user) {
		SharedPreferences.Editor editor = prefs.edit();
		try {
			JSONObject json = new JSONObject();
			json.put("uid", user.getUid());
			json.put("ut", user.getUt());
			json.put("av", user.getAv());
			json.put("ts", user.getTs());
			json.put("usi", user.getUsi());
			editor.putString("user", json.toString());
			editor.commit();
		} catch (Throwable e) {
			Logger.exception("insertUser", e);
			ExceptionReportManager.getInstance(appContext)
					.reportExceptionSimple(e,
							8001,
							"insertUser error : " + e.toString());
		}

	}

	public void updateUser(UserInfo newUser) {
		insertUser(newUser);
	}

	/**
	 * Rules are keyed by event id. PERCENT rules sample randomly, and any other handle type
	 * matches a field suffix. If the check throws, it is reported and result stays true, so the
	 * event is still reported.
	 */
	boolean canReportThisEvent(String eventId, CustomEvent customEvent) {
		boolean result = true;
		try {
			EventRule rule = (EventRule) ReportLimits.getEventRules(appContext).get(eventId);
			// events without a rule are always reported
			if (rule == null) {
				return true;
			}
			if (rule.getHandleType() == EventHandleType.PERCENT) {
				result = checkPercentSampling(eventId, rule);
			} else {
				result = checkFieldSampling(eventId, customEvent, rule);
			}
		} catch (Exception e) {
			Logger.error("canReportThisEvent", e);
			ExceptionReportManager.getInstance(appContext)
					.reportExceptionSimple(e,
						8001,
					"canReportThisEvent e error : " + e.toString());
		}
		return result;
	}

	/**
	 * The field is looked up at the top level of the event JSON first, then inside its kv object.
	 * The event is dropped only if the field is found and its value does not end with the rule's
	 * suffix. Example: suffix "7" passes "1237" and drops "1238". With the field absent at the top
	 * level and no kv object, getJSONObject throws, and canReportThisEvent treats that as
	 * reportable.
	 */
	public boolean checkFieldSampling(String eventId, CustomEvent customEvent,
			EventRule rule) throws JSONException {
		boolean result = true;
		JSONObject event = customEvent.toJsonObject();
		String samplingValue = rule.getFieldSuffix();
		String samplingName = rule.getFieldName();
		boolean fromCustomAttribute = event.has(samplingName);
		if (fromCustomAttribute) {
			String attributeValue = event.getString(samplingName);
			if (!attributeValue.endsWith(samplingValue)) {
				Logger.debug("event : " + eventId + " has been irgoed , "
						+ "sampling field is " + samplingName + " , need endsWith is "
						+ samplingValue + "  , current content is "
						+ attributeValue);
				result = false;
			}
		} else {
			JSONObject kv = event.getJSONObject("kv");
			if ((kv != null) && (kv.has(samplingName))) {
				String attributeValue = kv.getString(samplingName);
				if (!attributeValue.endsWith(samplingValue)) {
					Logger.debug("event : " + eventId + " has been irgoed , "
							+ "sampling field is " + samplingName + " , need endsWith is "
							+ samplingValue + "  , current content is "
							+ attributeValue);
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * 0 never reports, and 100 or more always does. Otherwise nextInt(100) draws 0 to 99, and
	 * draws up to and including percent pass, so percent 30 passes 31 of the 100 values. A
	 * negative percent never passes, and a new Random is made on each call.
	 */
	public boolean checkPercentSampling(String eventId, EventRule rule) {
		boolean result = false;
		int percent = rule.getPercent();
		if (percent == 0) {
			return result;
		}
		if (percent >= 100) {
			result = true;
			return result;
		}
		Random r = new Random();
		int currentRandom = r.nextInt(100);
		if (currentRandom <= percent) {
			result = true;
		} else {
			result = false;
			Logger.debug("event : " + eventId + " has been irgoed , "
					+ "currentRandom is " + currentRandom
					+ " precent is : " + percent);
		}
		return result;
	}

	/**
	 * Returns without recording while automatic activity statistics are enabled. The start time is
	 * read here, before PageResumeTask is queued.
	 */
	public void trackBeginPage(Context context, String pageName,
			Map property) {
		if (TextUtils.isEmpty(pageName)) {
			Logger.error("trackBeginPage page name can not be null!");
			return;
		}

		if (StatConfig.isEnableAutoStatActivity()) {
			Logger.warn("trackBeginPage this page "
					+ pageName
					+ " begin will be ignored，"
					+ " because Enable Auto Statistics Activity");
			return;
		}

		final String eventId = pageName;
		final long timestamp = System.currentTimeMillis();
		taskExecutor.execute(new PageResumeTask(
				this, eventId, timestamp, property));
	}

	/**
	 * Same guards as trackBeginPage, with PagePauseTask as the queued end marker.
	 */
	public void trackEndPage(Context context, String pageName, Map property) {
		if (TextUtils.isEmpty(pageName)) {
			Logger.error("trackBeginPage page name can not be null!");
			return;
		}

		if (StatConfig.isEnableAutoStatActivity()) {
			Logger.warn("trackEndPage this page "
					+ pageName
					+ " end will be ignored，"
					+ " because Enable Auto Statistics Activity");
			return;
		}

		final String eventId = pageName;
		final long timestamp = System.currentTimeMillis();
		taskExecutor.execute(new PagePauseTask(
				this, eventId, timestamp, property));
	}

	/**
	 * Returns the session tracker's session id; the context argument is not used.
	 */
	public long getDeviceIdByContext(Context context) {
		return sessionManager.getSessionId();
	}

	/**
	 * Only while on a mobile network does it add the reading's growth over baseMobileBytes.
	 * Otherwise it returns the stored total unchanged, and the addition shares this object's lock
	 * with snapshotTraffic.
	 */
	public long getMobileTraffic() {
		NetworkInfo2 info = NetworkInfo2.getInstance(appContext);
		if (info.isMobile()) {
			long currentMobile = SystemUtils.getMobileTotalFlow(appContext);
			synchronized (this) {
				mobileBytes += (currentMobile - baseMobileBytes);
			}
		}
		return mobileBytes;
	}

	/**
	 * Same scheme as getMobileTraffic, using the WLAN total and baseWifiBytes only while on Wi-Fi.
	 */
	public long getWifiTraffic() {
		NetworkInfo2 info = NetworkInfo2.getInstance(appContext);
		if (info.isWifi()) {
			long currentWifi = SystemUtils.getWlanTotalFlow(appContext);
			synchronized (this) {
				wifiBytes += (currentWifi - baseWifiBytes);
			}
		}
		return wifiBytes;
	}

	/**
	 * Both readings are taken outside the lock, then set as new bases with both totals cleared in
	 * one locked step. From then on the traffic getters count from this point.
	 */
	public void snapshotTraffic() {
		long currentMobile = SystemUtils.getMobileTotalFlow(appContext);
		long currentWifi = SystemUtils.getWlanTotalFlow(appContext);
		synchronized (this) {
			baseMobileBytes = currentMobile;
			baseWifiBytes = currentWifi;
			mobileBytes = 0;
			wifiBytes = 0;
		}
	}

	/**
	 * Both the global config switch and this controller's own flag must be on.
	 */
	public boolean isEventReportEnabled() {
		if (!StatConfig.isEnableStatisticsEventReport()) {
			return false;
		}
		return eventReportEnabled;
	}

	/**
	 * 设置上报提交事件回调
	 */
	public void setCommitCallback(OdkCommitEventCallback commitEventCallback) {
		// A null callback leaves any earlier callback and pending flag in place, and
		// CommitAllEventsTask is queued either way.
		if (commitEventCallback != null) {
			commitCallbackRef = new WeakReference(commitEventCallback);
			commitPending.compareAndSet(false, true);
		}
		
		taskExecutor.execute(new CommitAllEventsTask(this));
	}

	/**
	 * Fires only once the cache is empty and a commit is pending. compareAndSet clears the flag,
	 * so each pending commit yields at most one notification.
	 */
	final void notifyCommitFinished() {
		if (eventCache.count() == 0 && commitPending.compareAndSet(true, false)) {
			if (commitCallbackRef != null) {
				OdkCommitEventCallback cb = (OdkCommitEventCallback) commitCallbackRef
						.get();
				if (cb != null) {
					cb.onEventCommitFinished();
				}
			}
		}
	}
}
