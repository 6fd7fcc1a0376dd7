package com.lib.ad.adInterface;

/**
 * 广告请求数据接口
 *
 */
public interface IAdRequest {

    /**
     * 请求数据
     * @param request 请求参数
     * @param requestListener 请求监听器
     * @return 返回请求是否成功，如果成功，是否有数据，则通过监听器获取
     */
    boolean executeRequest(AbstractRequestInfo request, IAdRequestListener requestListener);

    /**
     * 修改请求超时的时间
     * @param maxTime 等待的最大时间
     */
    void triggerWaitingTimer(int maxTime);
}
