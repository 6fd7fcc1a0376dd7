package com.tencent.ads.common.dataservice.lives;

import com.tencent.ads.data.VideoInfo;
import com.tencent.ads.view.ErrorCode;

/**
 * 数据响应处理接口
 */
public interface ResponseDataFetcher {
    /**
     * 处理数据
     */
    ErrorCode fetch(VideoInfo videoInfo);
}
