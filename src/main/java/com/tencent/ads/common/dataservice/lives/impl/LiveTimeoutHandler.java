/*
 * Handles the delayed timeout messages that LiveDataServiceImpl posts for HTTP requests, on the
 * looper it is given. When a message fires while its session is still loading, it aborts the HTTP
 * task and reports error 205 to the caller; otherwise it only logs.
 */
package com.tencent.ads.common.dataservice.lives.impl;

import static com.tencent.ads.common.dataservice.lives.impl.LiveDataServiceImpl.TAG;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.adcore.utility.AdLog;
import com.tencent.ads.common.dataservice.lives.LiveRequest;
import com.tencent.ads.common.dataservice.lives.LiveResponse;
import com.tencent.ads.common.dataservice.lives.impl.LiveDataServiceImpl.RequestSession;
import com.tencent.ads.view.ErrorCode;

import java.util.Collections;

import org.apache.http.NameValuePair;

/**
 * 请求超时处理
 */
class LiveTimeoutHandler extends Handler {
	final LiveDataServiceImpl service;

	LiveTimeoutHandler(LiveDataServiceImpl dataService, Looper looper) {
		super(looper);
		this.service = dataService;
	}

	@Override
	public void handleMessage(Message msg) {
		Object object = msg.obj;
		if (object instanceof RequestSession) {
			RequestSession session = (RequestSession) object;
			// A negative startTime means the HTTP load began and has not finished, and state 2
			// rules out abort and cache fallback. A session whose task never started keeps
			// startTime 0 and is not timed out here.
			if (session.startTime < 0 && session.state == 2) {
				LiveRequest request = session.request;
				service.getHttpLoader().abort(request, service.httpCallback, true);
				ErrorCode errorCode = new ErrorCode(205, "ad request is timeout, e.g. 5 seconds.");
				LiveResponse response = new LiveResponseImpl(-1, null, null, Collections.<NameValuePair>emptyList(), errorCode);
				session.callback.onRequestFailed(request, response);
				// State 0 makes later HTTP callbacks for this session do nothing, so the caller
				// receives only this failure.
				session.state = 0;
				if (AdLog.isEnabled()) {
					StringBuilder b = new StringBuilder();
					b.append("fail (");
					b.append(request.getAdTypeName()).append(',');
					b.append(response.statusCode()).append(',');
					b.append(session.startTime).append("ms");
					b.append(") ").append(request.getUrl());
					AdLog.debug(TAG, b.toString());
					AdLog.debug(TAG, "    " + errorCode);
				}
			} else {
				if (AdLog.isEnabled()) {
					StringBuilder b = new StringBuilder();
					b.append("tHandler (");
					b.append(session.request.getAdTypeName()).append(',');
					b.append(session.startTime).append("ms");
					b.append(") ").append(session.request.getUrl());
					AdLog.debug(TAG, b.toString());
					AdLog.debug(TAG, "    not need to abort request because request is finish");
				}
			}
		}
	}
}
