/*
 * Cache responses add the stored time and the stored extra text to a plain data response.
 */
package com.tencent.ads.common.dataservice.cache;

import com.tencent.ads.common.dataservice.DataResponse;

/**
 * 缓存响应: the stored bytes as result, when they were stored, and the extra text stored with them.
 */
public interface CacheResponse extends DataResponse {
    long time();

    String extra();
}
