/*
 * DefaultHttpService and DataCache.exec call onRequestStart before the work begins, so the start
 * comes before the outcome.
 */
package com.tencent.ads.common.dataservice;

/**
 * 请求回调: told when a request starts, and then once whether it finished or failed.
 */
public interface RequestHandler<Q extends DataRequest, S extends DataResponse> {
    void onRequestStart(Q request);

    void onRequestFinish(Q request, S response);

    void onRequestFailed(Q request, S response);
}
