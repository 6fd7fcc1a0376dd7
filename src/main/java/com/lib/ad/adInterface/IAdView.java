package com.lib.ad.adInterface;

import android.view.View;

import com.lib.ad.define.AdDefine;

/**
 * 广告位实例
 */
public interface IAdView {

    /**
     * 广告位中接收焦点的 view
     */
    View getFocusView();

    /**
     * 页面交互事件(如滚动)通知广告位
     */
    void onInteractEvent(AdDefine.AdInteractEvent event);
}
