package com.tencent.ads.common.dataservice;

/**
 * Callback of a data source's load.
 */
public interface DataCallback<Q extends DataRequest, S extends DataResponse> extends RequestHandler<Q, S> {
}
