package com.tencent.ads.common.dataservice.lives.impl;

/**
 * 缓存实体数据
 */
public class CacheEntry extends com.tencent.ads.common.dataservice.cache.impl.BaseCacheEntry {

    /**
     * The parsed VideoInfo for a cached response, read by LivesCacheListener when delivering a
     * cache hit.
     */
    private Object extra;

    public CacheEntry(long serverDate, byte[] data, String etag, Object result, Object extra) {
        super(serverDate, data, etag, result);
        this.extra = extra;
    }

    public Object getExtra() {
        return extra;
    }
}
