/*
 * Forwards a page end to the session manager on the executor, with the time and properties as
 * given. Unlike PageBeginTask it does not check whether the service started. It catches every
 * Throwable and only logs it, with no report and no rethrow.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.utils.Logger;

import java.util.Map;

/** A page reported by the app ended; its page view is recorded. */
class PagePauseTask implements Runnable {
    private final StatController controller;
    private final String pageName;
    private final long time;
    private final Map properties;

    PagePauseTask(StatController controller, String pageName, long time, Map properties) {
        this.controller = controller;
        this.pageName = pageName;
        this.time = time;
        this.properties = properties;
    }

    @Override
    public void run() {
        try {
            controller.sessionManager.onPageEnd(pageName, time, properties);
        } catch (Throwable e) {
            Logger.error("trackEndPage", e);
        }
    }
}
