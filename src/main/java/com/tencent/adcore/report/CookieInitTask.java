/*
 * Runnable that AdCoreReporter schedules on its executor to set up the shared AdCookieManager and
 * log how many milliseconds that took.
 */
package com.tencent.adcore.report;

import com.tencent.adcore.service.AdCookieManager;
import com.tencent.adcore.utility.AdLog;

class CookieInitTask implements Runnable {

    final AdCoreReporter reporter;

    CookieInitTask(AdCoreReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        AdCookieManager.getInstance().initCookieManager();

        long cost = System.currentTimeMillis() - start;
        AdLog.debug("AdCoreReporter", "initCookies cost: " + cost);
    }
}
