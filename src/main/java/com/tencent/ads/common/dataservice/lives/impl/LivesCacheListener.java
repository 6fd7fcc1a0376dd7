/*
 * Takes the cache loader's result for a live request and answers the callback of the matching
 * session in owner.sessions. A result is used only while the session's state is 1 or 3. For ad
 * type 10 in state 1, an expired hit or a miss sets the state to 2 and sends the request over HTTP
 * to owner.httpCallback instead of answering. Otherwise a hit answers with a success that carries
 * the cached VideoInfo. A miss answers with a failure.
 */
package com.tencent.ads.common.dataservice.lives.impl;

import com.tencent.adcore.utility.AdLog;
import com.tencent.ads.common.dataservice.lives.LiveRequest;
import com.tencent.ads.view.ErrorCode;
import com.tencent.tads.service.AdConfig;

import java.util.Collections;

/**
 * 缓存读取回调
 */
class LivesCacheListener implements
        com.tencent.ads.common.dataservice.RequestHandler {

    final LiveDataServiceImpl owner;

    LivesCacheListener(LiveDataServiceImpl owner) {
        this.owner = owner;
    }

    /**
     * Nothing to do at start; the session is answered only from the finish and failed callbacks.
     */
    @Override
    public void onRequestStart(com.tencent.ads.common.dataservice.DataRequest request) {
    }

    @Override
    public void onRequestFinish(com.tencent.ads.common.dataservice.DataRequest request,
            com.tencent.ads.common.dataservice.DataResponse response) {
        // The cast assumes the cache loader always passes a CacheResponse.
        deliverCache(request,
                (com.tencent.ads.common.dataservice.cache.CacheResponse) response);
    }

    @Override
    public void onRequestFailed(com.tencent.ads.common.dataservice.DataRequest request,
            com.tencent.ads.common.dataservice.DataResponse response) {
        deliverFailure(request,
                (com.tencent.ads.common.dataservice.cache.CacheResponse) response);
    }

    public void deliverCache(com.tencent.ads.common.dataservice.DataRequest request,
            com.tencent.ads.common.dataservice.cache.CacheResponse cacheResponse) {
        // Sessions are keyed by request; a request with no session gets no callback.
        LiveDataServiceImpl.RequestSession session = owner.sessions.get(request);
        if (session == null) {
            return;
        }
        // Any other state, such as 2 after switching to HTTP, drops this result so the callback is
        // not answered from the cache as well.
        if (session.state != 1
                && session.state != 3) {
            return;
        }

        // Kept on the session even when the request then falls back to HTTP.
        session.cacheEntry = cacheResponse;

        final LiveRequest liveRequest = (LiveRequest) request;
        // In state 3 the age check is skipped, so a cached entry of any age is delivered.
        if (session.state == 1
                && liveRequest.getAdType() == 10) {
            // 特殊处理video ad
            // 缓存写入时间
            long writeTime = cacheResponse.time();
            // 缓存有效期(小时)
            int validTime = AdConfig.getInstance().getVideoAdPreloadInterval();
            // Example: an interval of 2 gives a limit of 2*60*60*1000 = 7,200,000 ms. An entry
            // written 3 hours ago gives a duration of 10,800,000, so it counts as expired. A
            // negative duration also counts as expired.
            long duration = System.currentTimeMillis() - writeTime;
            // 缓存过期(矫正duration < 0)
            if (duration < 0 || duration > validTime * 60 * 60 * 1000) {
                // State 2 makes any later cache result for this session return early; the HTTP
                // result goes to owner.httpCallback.
                session.state = 2;
                owner.getHttpLoader().exec(liveRequest, owner.httpCallback);
                if (AdLog.isEnabled()) {
                    AdLog.debug(LiveDataServiceImpl.TAG, "expired (cache."
                            + liveRequest.getAdTypeName() + ") "
                            + request.getUrl());
                }
                return;
            }
        }

        if (!session.doNotReturn) {
            // 非保留的session在回调前移除
            owner.sessions.remove(request, session);
        }
        // The parsed VideoInfo is read from the CacheEntry extra, so the cache response must be a
        // CacheEntry built with that object.
        com.tencent.ads.data.VideoInfo result = (com.tencent.ads.data.VideoInfo) ((CacheEntry) cacheResponse)
                .getExtra();
        // Code 0, an empty list and a null error make this a success response.
        LiveResponseImpl response = new LiveResponseImpl(
                0, null, result,
                Collections.emptyList(), null);
        session.callback.onRequestFinish(liveRequest, response);

        if (AdLog.isEnabled()) {
            AdLog.debug(LiveDataServiceImpl.TAG, "finish (cache."
                    + liveRequest.getAdTypeName() + ") " + request.getUrl());
        }
    }

    public void deliverFailure(com.tencent.ads.common.dataservice.DataRequest request,
            com.tencent.ads.common.dataservice.cache.CacheResponse cacheResponse) {
        LiveDataServiceImpl.RequestSession session = owner.sessions.get(request);
        if (session == null) {
            return;
        }
        if (session.state != 1
                && session.state != 3) {
            return;
        }

        LiveRequest liveRequest = (LiveRequest) request;

        session.cacheEntry = cacheResponse;
        if (session.state == 1
                && liveRequest.getAdType() == 10) {
            // For ad type 10 in state 1, a cache miss goes to the network rather than failing.
            session.state = 2;
            owner.getHttpLoader().exec(liveRequest, owner.httpCallback);
            return;
        }

        // The cache response's own error is used when it is an ErrorCode; otherwise a 202
        // ErrorCode with a fixed message is built.
        ErrorCode errorCode = null;
        if (cacheResponse.error() instanceof ErrorCode) {
            errorCode = (ErrorCode) cacheResponse.error();
        } else {
            errorCode = new ErrorCode(202,
                    "transform oid from adid failed.");
        }
        // Code -1 with a null result and list marks a failure.
        LiveResponseImpl response = new LiveResponseImpl(
                -1, null, null,
                null, errorCode);
        session.callback.onRequestFailed(
                (LiveRequest) request, response);
        if (AdLog.isEnabled()) {
            AdLog.debug(LiveDataServiceImpl.TAG, "fail (cache."
                    + liveRequest.getAdTypeName() + ") " + request.getUrl());
        }
    }
}
