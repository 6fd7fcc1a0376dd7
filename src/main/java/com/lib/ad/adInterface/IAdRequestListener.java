package com.lib.ad.adInterface;

import com.lib.ad.define.AdDefine;

import java.util.List;

/**
 * 广告请求数据回调接口
 *
 */
public interface IAdRequestListener {

    /**
     * 异步回调
     * @param status 请求状态
     * @param positionInfos 返回数据
     */
	void onAsyncRequestCallback(AdDefine.RequestStatus status, List<AdDefine.AdTypePositionInfo> positionInfos);

    /**
     * 同步回调
     * @param status 请求状态
     * @param positionInfos 返回数据
     */
	void onSyncRequestCallback(AdDefine.RequestStatus status, List<AdDefine.AdTypePositionInfo> positionInfos);
}
