/*
 * Cache contract: save stores a result under a request, load reports the stored entry through a
 * callback, and exec adapts load to the start-then-outcome order that a RequestHandler expects.
 */
package com.tencent.ads.common.dataservice.cache;

import com.tencent.ads.common.dataservice.DataCallback;
import com.tencent.ads.common.dataservice.DataRequest;
import com.tencent.ads.common.dataservice.RequestHandler;

/**
 * 数据缓存: keeps a response per request, and loads it back for a later request.
 */
public interface DataCache {
    boolean save(DataRequest request, Object requestResultData, String content, long responseTime);

    void load(DataRequest request, DataCallback<DataRequest, CacheResponse> callback);

    void load(DataRequest request, DataCallback<DataRequest, CacheResponse> callback, boolean expire);

    /** Runs a load as a data service request: the handler is told of the start, then of the result. */
    default void exec(DataRequest request, final RequestHandler<DataRequest, CacheResponse> handler) {
        // The start is reported here, before load, so the handler hears it even when load calls
        // back at once on this thread.
        handler.onRequestStart(request);
        // Outcome callbacks are passed through unchanged, carrying whatever response load
        // produced.
        load(request, new DataCallback<DataRequest, CacheResponse>() {
            // The inner start is ignored because the start was already reported above; forwarding
            // it would tell the handler twice.
            @Override
            public void onRequestStart(DataRequest r) {
            }

            @Override
            public void onRequestFinish(DataRequest r, CacheResponse response) {
                handler.onRequestFinish(r, response);
            }

            @Override
            public void onRequestFailed(DataRequest r, CacheResponse response) {
                handler.onRequestFailed(r, response);
            }
        });
    }
}
