package com.tencent.adcore.view;

/**
 * 广告页状态回调。
 */
public interface PageStateListener {
    /**
     * 当广告页就绪时回调
     */
    void onPageReady();

    /**
     * 当广告页关闭时回调
     */
    void onPageClosed();

    /**
     * 当加载出错时回调
     */
    void onPageError();

    /**
     * 当加载取消时回调
     */
    void onLoadingCancel();
}
