/*
 * Builds and records a CustomEvent when a timed custom event ends. The event must pass
 * StatController.canReportThisEvent, and its JSON must fit within ReportLimits.getEventMaxSize
 * bytes. Oversize events are dropped and reported with code 3001; the others go to recordEvent.
 * Any throwable is logged and reported with code 8001.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.repository.ReportLimits;
import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.utils.Logger;

import java.util.Properties;

class CustomEndEventTask implements Runnable {

    final StatController manager;

    final String eventName;

    final String[] labels;

    final Properties properties;

    CustomEndEventTask(StatController manager, String eventName, String[] labels, Properties properties) {
        this.manager = manager;
        this.eventName = eventName;
        this.labels = labels;
        this.properties = properties;
    }

    @Override
    public void run() {
        if (manager.started.get()) {
            try {
                CustomEvent event = new CustomEvent(StatController.appContext, eventName, labels,
                        properties);
                // A refusal returns quietly, with no log and no report.
                if (!manager.canReportThisEvent(eventName, event)) {
                    return;
                }
                String payload = event.toJsonString();
                // getBytes uses the platform default charset, so the limit counts encoded bytes,
                // not characters. For example, a 10-character Chinese name takes 30 bytes in
                // UTF-8.
                byte[] eventBytes = payload.getBytes();
                if (eventBytes.length > ReportLimits.getEventMaxSize()) {
                    Logger.warn("trackCustomEndEvent " + eventName + " too long can not report");
                    ExceptionReportManager r = ExceptionReportManager.getInstance(StatController.appContext);
                    // No throwable is passed. The message carries the name and the byte length but
                    // not the payload.
                    r.reportExceptionSimple(null, 3001, "trackCustomEndEvent " + eventName
                            + " too long , length = " + eventBytes.length);

                } else {
                    manager.recordEvent(payload, event.getType());
                }
            } catch (Throwable e) {
                Logger.error(e.getMessage(), e);
                ExceptionReportManager r = ExceptionReportManager.getInstance(StatController.appContext);
                r.reportExceptionSimple(e, 8001, "trackCustomEndEvent " + eventName + " " + e.toString());
            }
        }
    }

}
