package com.tencent.ads.common.dataservice.lives;

import com.tencent.ads.common.dataservice.http.HttpRequest;
import com.tencent.ads.service.AdMonitor;

import java.util.Map;

/**
 * 数据请求父类
 */
public interface LiveRequest extends HttpRequest {

    /**
     * 请求地址或标识
     */
    @Override
    public String getUrl();

    /**
     * 广告类型
     */
    public int getAdType();

    /**
     * 获取广告类型名称
     */
    public String getAdTypeName();

    
    /**
     * Report Information
     */
    AdMonitor getReportInfo();

    /**
     * Get参数
     */
    public Map<String, String> getParams();

    /**
     * 获取请求id
     */
    public String getRequestId();

    /**
     * 是否为预取请求
     */
    public boolean isPrefetch();

    /**
     * 是否为连播
     */
    public boolean isContinuePlay();

    /**
     * 获取请求解析Handler
     */
    public ResponseDataFetcher getHandler();
}
