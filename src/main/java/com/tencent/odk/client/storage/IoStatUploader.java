/*
 * Posts one prebuilt io-stat payload to the report URL from StatConfig, and the shared
 * IoStatistics callback receives the result.
 */
package com.tencent.odk.client.storage;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.utils.FileWriter2;
import com.tencent.odk.client.utils.Logger;

class IoStatUploader implements Runnable {
    final String data;
    final IoStatReporter reporter;

    IoStatUploader(IoStatReporter reporter, String data) {
        this.reporter = reporter;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            // The switch is checked again at run time because it may have been turned off after
            // queuing; any Throwable is logged and swallowed.
            if (StatController.getInstance(null).isEventReportEnabled()) {
                FileWriter2.postBytes(StatConfig.getBossReportUrl(), data.getBytes(),
                    reporter.stats.ioCallback);
            }
        } catch (Throwable t) {
            Logger.error("report event stat http excute", t);
        }
    }
}
