/*
 * Immutable holder for one cache lookup: SqliteCache uses it for a found row, for a missing row
 * (all null, time 0) and for a failed query (error set).
 */
package com.tencent.ads.common.dataservice.cache.impl;

/**
 * 缓存实体: stored bytes, their time and extra text, or the error met while reading them.
 */
public class BaseCacheEntry implements CacheResult {
    private final long time;
    private final byte[] data;
    private final String extra;
    private final Object error;

    public BaseCacheEntry(long time, byte[] data, String extra, Object error) {
        this.time = time;
        // The array is kept as given, not copied, so whoever changes it changes what result()
        // returns.
        this.data = data;
        this.extra = extra;
        this.error = error;
    }

    @Override
    public long time() {
        return time;
    }

    @Override
    public String extra() {
        return extra;
    }

    @Override
    public Object result() {
        return data;
    }

    @Override
    public Object error() {
        return error;
    }
}
