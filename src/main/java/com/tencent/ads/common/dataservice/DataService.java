/*
 * A service runs a request for a handler and can drop that request's pending result for that
 * handler.
 */
package com.tencent.ads.common.dataservice;

/**
 * 数据服务: runs requests and hands each result to the request's handler.
 */
public interface DataService<Q extends DataRequest, S extends DataResponse> {
    void exec(Q request, RequestHandler<Q, S> handler);

    void abort(Q request, RequestHandler<Q, S> handler, boolean cancel);
}
