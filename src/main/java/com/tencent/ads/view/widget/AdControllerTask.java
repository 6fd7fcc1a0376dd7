/*
 * A Runnable that clears all cookies through AdCookieManager when run; the controller it receives
 * is only stored.
 */
package com.tencent.ads.view.widget;

import com.tencent.adcore.service.AdCookieManager;

/**
 * 清理cookie任务
 */
class AdControllerTask implements Runnable{

    final WidgetAdController controller;

    AdControllerTask(WidgetAdController controller){
        this.controller = controller;
    }

    /**
     * 执行
     */
    @Override
    public void run() {
        AdCookieManager.getInstance().clearCookies();
    }
}
