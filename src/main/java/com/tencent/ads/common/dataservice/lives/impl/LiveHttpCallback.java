/*
 * Receives HTTP task events for LiveDataServiceImpl and maps them onto the caller's handler
 * through the shared sessions map. Each event finds the session by request and acts only while its
 * state is 2, so sessions that were aborted, timed out or moved to cache ignore late HTTP results.
 * A success removes the session, reports finish and hands the bytes to the background handler. An
 * error either moves the session to cache (state 3) or removes it and reports failure.
 */
package com.tencent.ads.common.dataservice.lives.impl;

import static com.tencent.ads.common.dataservice.lives.impl.LiveDataServiceImpl.TAG;

import android.os.Handler;
import android.os.SystemClock;

import com.tencent.adcore.utility.AdLog;
import com.tencent.ads.common.dataservice.DataRequest;
import com.tencent.ads.common.dataservice.DataResponse;
import com.tencent.ads.common.dataservice.RequestHandler;
import com.tencent.ads.common.dataservice.http.HttpRequest;
import com.tencent.ads.common.dataservice.http.HttpResponse;
import com.tencent.ads.common.dataservice.lives.LiveRequest;
import com.tencent.ads.common.dataservice.lives.LiveResponse;
import com.tencent.ads.common.dataservice.lives.impl.LiveDataServiceImpl.RequestSession;
import com.tencent.ads.view.ErrorCode;

/**
 * Http回调
 */
class LiveHttpCallback implements RequestHandler {

	final LiveDataServiceImpl service;

	LiveHttpCallback(LiveDataServiceImpl service) {
		super();
		this.service = service;
	}

	@Override
	public void onRequestStart(DataRequest request) {
		markStarted((HttpRequest)request);
	}

	@Override
	public void onRequestFinish(DataRequest request, DataResponse response) {
		handleFinish((HttpRequest)request, (HttpResponse)response);
	}

	@Override
	public void onRequestFailed(DataRequest request, DataResponse response) {
		handleFailure((HttpRequest)request, (HttpResponse)response);
	}

	public void markStarted(HttpRequest request) {
		RequestSession session = service.sessions.get(request);
		if (session != null) {
			if (session.state == 2 && !session.doNotReturn) {
				// Stored as a negative number: adding elapsedRealtime at finish yields the
				// duration, e.g. a start at 10000 gives -10000, and a finish at 10450 gives 450
				// ms. A negative value also tells LiveTimeoutHandler that the load is still
				// running.
				session.startTime = -SystemClock.elapsedRealtime();
			}
		}
	}

	public void handleFinish(HttpRequest request, HttpResponse response) {
		RequestSession session = service.sessions.get(request);
		if (session != null && session.state == 2) {
			session.response = response;
			// Checked so that the finish time is added only once.
			if (session.startTime < 0) {
				session.startTime += SystemClock.elapsedRealtime();
			}
			LiveRequest req = (LiveRequest) request;
			LiveResponse failResponse = null;
			LiveResponse okResponse = null;
			byte[] bytes = null;
			// A finished response that carries any error takes the failure path below.
			if (response.error() != null) {
				failResponse = (LiveResponse) response;
			} else {
				okResponse = (LiveResponse) response;
				bytes = okResponse.getBytes();
			}
			if (okResponse != null) {// 正常响应
				// Removed before the callback, so an abort made from inside the callback finds no
				// session.
				service.sessions.remove(request, session);
				session.callback.onRequestFinish(req, okResponse);
				// 后台保存缓存
				session.responseBytes = bytes;
				// Message what 1 carries the session, with its bytes, to the cache-save thread.
				Handler handler = service.backgroundHandler;
				handler.sendMessage(handler.obtainMessage(1, session));
				if (AdLog.isEnabled()) {
					StringBuilder b = new StringBuilder();
					b.append("finish (");
					b.append(((LiveRequest)request).getAdTypeName()).append(',');
					b.append(okResponse.statusCode()).append(',');
					b.append(session.startTime).append("ms");
					b.append(") ").append(request.getUrl());
					AdLog.debug(TAG, b.toString());
				}
			} else {
				// A prefetch keeps its session and falls back to cache as state 3, so the caller
				// hears only the cache outcome.
				if (req.isPrefetch()) {// 预取阻止失败上抛
					session.state = 3;
					service.getCacheLoader().exec(request, service.cacheCallback);
				} else {// 直接失败上抛
					service.sessions.remove(request, session);
					session.callback.onRequestFailed(req, failResponse);
					if (AdLog.isEnabled()) {
						StringBuilder b = new StringBuilder();
						b.append("fail (");
						b.append(((LiveRequest)request).getAdTypeName()).append(',');
						b.append(response.statusCode()).append(',');
						b.append(session.startTime).append("ms");
						b.append(") ").append(request.getUrl());
						AdLog.debug(TAG, b.toString());
						AdLog.debug(TAG, "    " + response.error());
					}
				}
			}
		}
	}

	public void handleFailure(
			HttpRequest request, HttpResponse response) {
		RequestSession session = service.sessions.get(request);
		if (session != null && session.state == 2) {// 失败时保存状态
			// The session is dropped without any callback to the caller.
			if (session.doNotReturn) {// 不再返回
				service.sessions.remove(request, session);
				AdLog.info(TAG, "http onRequestFailed, session.doNotReturn is true");
			} else {
				LiveRequest req = (LiveRequest) request;
				session.response = response;
				// Type 9 falls back to cache in the same way as a failed prefetch finish.
				if (req.getAdType() == 9) {// 转为缓存
					session.state = 3;
					service.getCacheLoader().exec(request, service.cacheCallback);
				} else {
					ErrorCode errorCode = null;
					// Errors that are not an ErrorCode are reported as the generic code 202.
					if (response.error() instanceof ErrorCode) {
						errorCode = (ErrorCode) response.error();
					} else {
						errorCode = new ErrorCode(202, "transform oid from adid failed.");
					}
					LiveResponse errorResponse = new LiveResponseImpl(response.statusCode(), null, null, response.headers(), errorCode);
					// 上抛失败
					service.sessions.remove(request, session);
					session.callback.onRequestFailed(req, errorResponse);
					if (AdLog.isEnabled()) {
						StringBuilder b = new StringBuilder();
						b.append("fail (");
						b.append(((LiveRequest)request).getAdTypeName()).append(',');
						b.append(response.statusCode()).append(',');
						b.append(session.startTime).append("ms");
						b.append(") ").append(request.getUrl());
						AdLog.debug(TAG, b.toString());
						AdLog.debug(TAG, "    " + response.error());
					}
				}
			}
		} else {
			// Failures arriving after abort, timeout or cache fallback reach here and are only
			// logged.
			AdLog.info(TAG, "http onRequestFailed, session: " + (session == null ? "null" : session.state));
		}
	}
}
