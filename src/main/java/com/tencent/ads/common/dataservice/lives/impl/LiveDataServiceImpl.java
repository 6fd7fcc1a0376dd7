/*
 * Runs live ad requests either from the cache or over HTTP, and reports each outcome to the
 * caller's handler. exec records one RequestSession per request instance in the shared sessions
 * map and sets its state to cache (1) or HTTP (2). It then starts the matching loader and, for
 * HTTP, posts a timeout message to the main-thread handler. LiveHttpCallback, LivesCacheListener
 * and LiveTimeoutHandler look the session up by request and act on its state; abort clears that
 * state to 0. HTTP results are parsed into VideoInfo, passed through the request's fetcher and
 * copied into its AdMonitor.
 */
package com.tencent.ads.common.dataservice.lives.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.adcore.network.UrlBuilder;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.ads.common.dataservice.DataRequest;
import com.tencent.ads.common.dataservice.RequestHandler;
import com.tencent.ads.common.dataservice.cache.CacheResponse;
import com.tencent.ads.common.dataservice.http.HttpRequest;
import com.tencent.ads.common.dataservice.http.HttpResponse;
import com.tencent.ads.common.dataservice.http.HttpService;
import com.tencent.ads.common.dataservice.http.impl.DefaultHttpService;
import com.tencent.ads.common.dataservice.lives.LiveDataService;
import com.tencent.ads.common.dataservice.lives.LiveRequest;
import com.tencent.ads.common.dataservice.lives.LiveResponse;
import com.tencent.ads.common.utils.LooperDaemon;
import com.tencent.ads.data.VideoInfo;
import com.tencent.ads.service.AdMonitor;
import com.tencent.ads.view.ErrorCode;
import com.tencent.tads.service.AdConfig;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;

/**
 * 网络数据服务实现
 */
public class LiveDataServiceImpl implements LiveDataService {
	/**
	 * Shared log tag, imported statically by the HTTP callback and the timeout handler.
	 */
	static final String TAG = LiveDataServiceImpl.class.getSimpleName();
	// Http加载器
	private DefaultHttpService httpLoader;
	// 缓存加载器
	private LiveViewCache cacheLoader;
	// 请求会话池
	final ConcurrentHashMap<LiveRequest, RequestSession> sessions = new ConcurrentHashMap<LiveRequest, RequestSession>();
	// Http请求回调
	final RequestHandler<HttpRequest, HttpResponse> httpCallback = new LiveHttpCallback(this);
	// 请求时限主线程
	private final Handler timeoutHandler = new LiveTimeoutHandler(this, Looper.getMainLooper());
	// 缓存回调
	final RequestHandler<DataRequest, CacheResponse> cacheCallback = new LivesCacheListener(this);
	// 缓存保存线程
	final Handler backgroundHandler = new CacheSaveHandler(this, LooperDaemon.getLooper());
	// 全局环境
	private Context context;

	public LiveDataServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * 获取缓存加载器
	 */
	public synchronized LiveViewCache getCacheLoader() {
		// Created on first use under the instance lock, so concurrent callers share one loader.
		if (cacheLoader == null) {
			cacheLoader = new CacheLoader(context);
		}
		return cacheLoader;
	}

	/**
	 * 获取Http加载器
	 */
	protected synchronized HttpService getHttpLoader() {
		// Created on first use under the instance lock; its thread pool is built only then.
		if (httpLoader == null) {
			httpLoader = new HttpLoader(context);
		}
		return httpLoader;
	}

	/**
	 * 前处理
	 */
	private ErrorCode checkRequest(LiveRequest request) {
		// A non-null code here fails the request in exec before any session is made; null lets
		// exec continue to the cache or HTTP path.
		return null;
	}

	@Override
	public void exec(LiveRequest request, RequestHandler<LiveRequest, LiveResponse> callback) {
		if (AdLog.isEnabled()) {
			StringBuilder b = new StringBuilder();
			b.append("start (");
			b.append(request.getAdTypeName());
			b.append(") ").append(request.getUrl());
			AdLog.debug(TAG, b.toString());
		}
		// 通知启动
		callback.onRequestStart(request);
		// 前处理
		ErrorCode errorCode = checkRequest(request);
		if (errorCode != null) {
			// 前处理失败, 直接返回
			LiveResponse response = new LiveResponseImpl(-1, null, null, null, errorCode);
			callback.onRequestFailed(request, response);
			AdLog.warn(TAG, "pre check failed (" + errorCode + ")");
			return;
		} else if (request.isContinuePlay() || request.getAdType() == 10) {
			// 连播或特殊类型调用缓存
			RequestSession session = new RequestSession(request, callback);
			// putIfAbsent returns null only for the first exec of this instance; a second exec
			// while the first is still registered is logged and dropped.
			if (sessions.putIfAbsent(request, session) == null) {// 同一Request实例不允许多次使用
				session.state = 1; // cache
				getCacheLoader().exec(request, cacheCallback);
				AdLog.debug(TAG, "exec (cache. " + request.getAdTypeName() + ") continue play, " + request.getUrl());
			} else {
				AdLog.error(TAG, "cannot exec duplicate request (same instance)");
			}
		} else {
			RequestSession session = new RequestSession(request, callback);
			if (sessions.putIfAbsent(request, session) == null) {// 同一Request实例不允许多次使用
				session.state = 2; // http
				getHttpLoader().exec(request, httpCallback);
				// The configured total is in seconds, since the delay below multiplies it by 1000.
				// Prefetch requests and the listed ad types get 30 seconds instead, e.g. 30 * 1000
				// = 30000 ms.
				int timeoutmillis = AdConfig.getInstance().getTotalTimeout();
				if (request.isPrefetch() ||
						request.getAdType() == 10 ||
						request.getAdType() == 9) {// 预取及特殊类型使用30秒时限
					timeoutmillis = 30;
				}
				// The message has what 1 and carries the session. It is not removed here when the
				// request completes, so LiveTimeoutHandler checks the session state when it fires.
				Message message = timeoutHandler.obtainMessage(1, session);
				timeoutHandler.sendMessageDelayed(message, timeoutmillis * 1000);
				AdLog.debug(TAG, "send abort message in " + timeoutmillis + "s later");
			} else {
				AdLog.error(TAG, "cannot exec duplicate request (same instance)");
			}
		}
	}

	@Override
	public void abort(LiveRequest request, RequestHandler<LiveRequest, LiveResponse> callback, boolean cancel) {
		// Only the handler that started the request can abort it; another callback, or a request
		// with no session, leaves everything untouched.
		RequestSession session = sessions.get(request);
		if (session != null && session.callback == callback) {
			// The two-argument remove deletes the entry only while it still maps to this session.
			sessions.remove(request, session);
			if (session.state == 2) {// 接收响应前中止Http
				getHttpLoader().abort(request, httpCallback, true);
			} else if (session.state == 1) {// 接收响应前中止缓存
				if (AdLog.isEnabled()) {
					AdLog.debug(TAG, "abort (cache." + request.getAdTypeName() + ") " + request.getUrl());
				}
			}
			// State 0 makes late HTTP callbacks and the timeout handler ignore this session,
			// because each of them requires state 2.
			session.state = 0;
		}
	}

	/**
	 * Oid缓存对象
	 */
	class CacheLoader extends LiveViewCache {

		public CacheLoader(Context context) {
			super(context);
		}

		@Override
		protected CacheEntry toItem(DataRequest request, CacheResponse cache) {
			ErrorCode errorCode = null;
			CacheEntry item = null;
			try {
				// The cast throws for other request types; the Throwable catch below turns that
				// into an error entry.
				LiveRequestImpl req = (LiveRequestImpl) request;
				AdLog.info(TAG, "cache extra:" + cache.extra() + " and now requestId:" + req.getRequestId());
				if (!TextUtils.isEmpty(cache.extra())) {// 使用cache中的requestId覆盖当前requestId
					req.setRequestId(cache.extra());
					AdMonitor reportInfo = req.getReportInfo();
					if (reportInfo != null) {
						reportInfo.setRequestId(cache.extra());
					}
				}
				// Example: a record saved 15 days ago is about 1296000000 ms old, which is above
				// the limit, so it gets error 202 without being parsed.
				long duration = System.currentTimeMillis() - cache.time();
				VideoInfo videoInfo = null;
				if (duration > 1209600000L) {// 14天
					AdLog.warn(TAG, "cache time ( " + (duration / 60000) + "min) is out of date. req:" + request.getUrl());
					errorCode = new ErrorCode(202, "transform oid from adid failed.");
				} else {
					LivesAdJsonParser parser = new LivesAdJsonParser();
					byte[] responseBytes = (byte[]) cache.result();
					videoInfo = parser.parse(responseBytes);
					// An empty ad list counts as a parse failure, just like null.
					if (videoInfo != null && videoInfo.getAdItems() != null && videoInfo.getAdItems().length != 0) {
						// Without a fetcher, the parsed data is accepted as it is.
						if (req.getHandler() != null) {
							errorCode = req.getHandler().fetch(videoInfo);
							if (errorCode != null) {
								AdLog.warn(TAG, "cache fetch error: " + errorCode + ". req:" + request.getUrl());
							}
						}
					} else {
						AdLog.warn(TAG, "cache parse failed. req:" + request.getUrl());
						errorCode = new ErrorCode(202, "transform oid from adid failed.");
					}
				}
				if (errorCode != null) {
					item = new CacheEntry(cache.time(), null, null, errorCode, null);
				} else {
					item = new CacheEntry(cache.time(), (byte[]) cache.result(), cache.extra(), null, videoInfo);
				}
			} catch (Throwable error) {
				item = new CacheEntry(cache.time(), null, null, error, null);
			}
			return item;
		}
	}

	/**
	 * Oid Http加载器
	 */
	class HttpLoader extends DefaultHttpService {

		public HttpLoader(Context context) {
			// Five core threads, eight at most, 30 s idle time. With an unbounded
			// LinkedBlockingQueue the pool does not grow past its five core threads, so extra
			// requests wait in the queue.
			super(context, new ThreadPoolExecutor(5, 8, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
		}

		@Override
		protected DefaultHttpService.Task createTask(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> callback) {
			// Every HTTP request run by this loader uses the retrying, parsing task below.
			return new HttpRequestTask(request, callback);
		}

		/**
		 * Oid Http加载任务
		 */
		private class HttpRequestTask extends DefaultHttpService.Task {

			/**
			 * Attempt number, set by load before each try and read by buildUrl.
			 */
			private int retryIndex; // 重传索引

			public HttpRequestTask(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> callback) {
				super(request, callback);
			}

			@Override
			protected String buildUrl() {
				// 预处理
				LiveRequest req = (LiveRequest) request;
				String baseUrl = AdConfig.getInstance().getOidUrl();
				// The address is built from the configured base URL, not from request.getUrl(),
				// which LiveRequestImpl builds as an identifier.
				String url = UrlBuilder.build(baseUrl, req.getParams(), true, req.getRequestId());
				// Retries are tagged: the third attempt appends &rt=2, and the first attempt adds
				// nothing.
				if (retryIndex > 0) {
					url += "&rt=" + retryIndex;
				}
				return url;
			}

			@Override
			public HttpResponse load(Void... params) {
				HttpResponse response = null;
				// Up to four attempts. buildResponse always returns either a VideoInfo result or
				// an ErrorCode, so a retry happens only when super.load returns a response made
				// elsewhere, with a null result and an error of another type.
				for (int i = 0; i < 4; i++) {
					retryIndex = i;
					response = super.load(params);
					if (response.result() != null
							|| response.error() instanceof ErrorCode) {// 正常数据返回或错误回调
						break;
					}
				}
				return response;
			}

			@Override
			protected HttpResponse buildResponse(int statusCode, byte[] responseBytes, List<NameValuePair> responseHeaders) {
				VideoInfo videoInfo = null;
				ErrorCode errorCode = null;
				// Integer division picks the status class: 204 / 100 = 2 passes, while 304 / 100 =
				// 3 gives error 201.
				if (statusCode / 100 != 2) {// 非2xx
					// Http失败
					AdLog.warn(TAG, "http error status: " + statusCode + ". req:" + request.getUrl());
					errorCode = new ErrorCode(201, "transform adid from video vid failed.");
				} else {
					// 数据Json解析
					LivesAdJsonParser parser = new LivesAdJsonParser();
					videoInfo = parser.parse(responseBytes);
					if (videoInfo != null && videoInfo.getAdItems() != null && videoInfo.getAdItems().length != 0) {
					} else {
						AdLog.warn(TAG, "http parse failed. req:" + request.getUrl());
						errorCode = new ErrorCode(202, "transform oid from adid failed.");
					}
				}
				// The fetcher runs only when both the status and the parse succeeded. Its error
				// fills the null code, while videoInfo stays in the response.
				LiveRequest l = (LiveRequestImpl) request;
				if (errorCode == null) {
					if (l.getHandler() != null) { // 解析
						errorCode = l.getHandler().fetch(videoInfo);
					}
				}
				AdMonitor monitor = l.getReportInfo();
				// 下载Oid耗时时长
				monitor.setLoadDuration(SystemClock.elapsedRealtime() - startTime);

				if (videoInfo != null) {
					monitor.setExtraInfo(videoInfo.getExtraInfo());
					monitor.setType(videoInfo.getType());
					// Only numeric ids are copied: a non-numeric adId or oid leaves the monitor
					// value unchanged, and type 21 never sets oid.
					if (AdCoreUtils.isNumeric(videoInfo.getAdId())) {
						monitor.setAdId(Long.valueOf(videoInfo.getAdId()).longValue());
					}
					if (!"21".equals(videoInfo.getType()) && AdCoreUtils.isNumeric(videoInfo.getOid())) {
						monitor.setOid(Long.parseLong(videoInfo.getOid()));
					}
					monitor.setStatus(String.valueOf(videoInfo.getStatus()));
					// soid is read from the query of the first ad item's link URL.
					if (videoInfo.getAdItems() != null && videoInfo.getAdItems().length > 0 
						&& videoInfo.getAdItems()[0].getLink() != null) {
						monitor.setSoid(AdCoreUtils.getUrlParam(videoInfo.getAdItems()[0].getLink().getUrl(), "soid"));
					}
					// A non-numeric reportId becomes 0 when the lview adaptor setting is 3, and -1
					// otherwise.
					if (AdCoreUtils.isNumeric(videoInfo.getReportId())) {
						monitor.setReportId(Long.parseLong(videoInfo.getReportId()));
					} else {
						if (AdConfig.getInstance().getLviewAdaptor() == 3) {
							monitor.setReportId(0L);
						} else {
							monitor.setReportId(-1L);
						}
					}
				}

				// Status, raw bytes and headers travel with the parsed data, so the success path
				// can hand the bytes on for saving.
				return new LiveResponseImpl(statusCode, responseBytes, videoInfo, responseHeaders, errorCode);
			}
		}
	}

	/**
	 * 请求会话
	 */
	static class RequestSession {
		// 请求
		public LiveRequest request;
		// 回调
		public RequestHandler<LiveRequest, LiveResponse> callback;
		// 开始时间(负值), 完成后为耗时
		public long startTime;

		public int state; // 0:none 1:cache 2:http 3:http失败后转缓存

		/**
		 * Set by LiveHttpCallback to the latest HTTP response.
		 */
		public HttpResponse response;

		/**
		 * Bytes handed to the background handler after a successful HTTP response.
		 */
		public byte[] responseBytes;

		public CacheResponse cacheEntry;

		/**
		 * When true, an HTTP failure only removes the session, with no callback, and markStarted
		 * skips timing.
		 */
		public boolean doNotReturn; // 为true时不再返回

		/**
		 * 会话初始化
		 */
		public RequestSession(LiveRequest request, RequestHandler<LiveRequest, LiveResponse> callback) {
			this.request = request;
			this.callback = callback;
		}

	}
}
