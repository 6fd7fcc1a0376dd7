package com.tencent.ads.common.dataservice.http;

import com.tencent.ads.common.dataservice.DataService;

/**
 * Http服务
 */
public interface HttpService extends DataService<HttpRequest, HttpResponse> {
}
