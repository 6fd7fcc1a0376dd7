package com.tencent.ads.common.dataservice.lives;

import com.tencent.ads.common.dataservice.http.HttpResponse;
import com.tencent.ads.data.VideoInfo;
import com.tencent.ads.view.ErrorCode;

/**
 * Oid响应数据
 */
public interface LiveResponse extends HttpResponse {

    /**
     * 获取响应的广告数据
     */
    public VideoInfo getResponseData();

    /**
     * 获取响应错误
     */
    public ErrorCode getErrorCode();

    /**
     * 获取响应原始数据
     */
    public byte[] getBytes();
}
