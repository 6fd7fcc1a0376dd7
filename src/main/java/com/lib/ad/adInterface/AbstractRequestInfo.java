/*
 * Carries the parameters of one ad request as a map from name to value.
 */
package com.lib.ad.adInterface;

import java.util.Map;

/**
 * 广告请求参数
 */
public class AbstractRequestInfo {
    public Map<String, Object> requestParamsMap;
}
