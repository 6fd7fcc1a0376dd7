package com.tencent.ads.common.dataservice.cache.impl;

import com.tencent.ads.common.dataservice.cache.CacheResponse;

/**
 * What a cache query gives: a cache response, empty (no result) when nothing was stored.
 */
public interface CacheResult extends CacheResponse {
}
