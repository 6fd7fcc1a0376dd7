/*
 * A request is identified by the string getUrl returns.
 */
package com.tencent.ads.common.dataservice;

/**
 * 数据请求: its url is also its key in caches and session maps.
 */
public interface DataRequest {
    String getUrl();
}
