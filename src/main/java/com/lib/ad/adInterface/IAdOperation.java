package com.lib.ad.adInterface;

import android.view.ViewGroup;

import com.lib.ad.define.AdDefine;

/**
 * One operation object per ad type; the manager calls release() when that type is released or on
 * releaseAll().
 */
public interface IAdOperation {

    /**
     * 根据广告类型，广告位信息创建各类广告位实例
     * @param positionInfo 广告类型及广告位信息
     * @return 返回具体的广告位实现类
     */
    IAdView createAdViewByAdInfo(AdDefine.AdTypePositionInfo positionInfo);

    /**
     * 发起广告请求
     * @param request 请求参数
     * @param requestListener 请求监听器
     */
    void startAdRequest(AbstractRequestInfo request, IAdRequestListener requestListener);

    /**
     * 把广告加到广告区域
     * @param parentView 作为广告容器父类
     * @param adView 广告实例
     */
    void bindFixedPositionAdView(ViewGroup parentView, IAdView adView);

    /**
     * 返回IAdConfig
     * @return IAdConfig
     */
    IAdConfig getAdConfig();

    /**
     * 开始启动广告等待时间控制
     */
    void startWaitingTimer();
    /**
     * 检测广告白名单状况
     * @param data 待检测的数据
     */
    boolean checkInWhiteList(Object data);

    /**
     * 释放资源和引用
     */
    void release();
}
