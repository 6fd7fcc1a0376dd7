package com.tencent.ads.common.dataservice.lives;

import com.tencent.ads.common.dataservice.DataService;

/**
 * 网络数据服务
 */
public interface LiveDataService extends DataService<LiveRequest, LiveResponse> {

}
