/*
 * A response carries a payload and an error slot, both untyped.
 */
package com.tencent.ads.common.dataservice;

/**
 * 数据响应: the result, or the error when the request failed.
 */
public interface DataResponse {
    Object result();

    Object error();
}
