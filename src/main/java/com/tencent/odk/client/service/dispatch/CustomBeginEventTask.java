/*
 * Records the start of a timed custom event. When the controller has started, it builds a key from
 * the event name, labels and properties with CustomEvent.buildKey. It then saves that key with
 * EventRecordRepository.saveBeginEvent. Failures are logged and reported with code 8001 along with
 * the event name.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.repository.EventRecordRepository;
import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.utils.Logger;

import java.util.Properties;

class CustomBeginEventTask implements Runnable {

    final StatController manager;

    final String eventName;

    final String[] labels;

    final Properties properties;

    CustomBeginEventTask(StatController manager, String eventName, String[] labels, Properties properties) {
        this.manager = manager;
        this.eventName = eventName;
        this.labels = labels;
        this.properties = properties;
    }

    @Override
    public void run() {
        if (manager.started.get()) {
            try {
                // Nothing is sent at this point; only the key is stored. Different labels or
                // properties produce a different key for the same name.
                String key = CustomEvent.buildKey(eventName, labels, properties);
                EventRecordRepository.saveBeginEvent(StatController.appContext, key);
            } catch (Throwable e) {
                Logger.error("trackCustomBeginEvent", e);
                ExceptionReportManager r = ExceptionReportManager.getInstance(StatController.appContext);
                r.reportExceptionSimple(e, 8001,
                        "trackCustomBeginEvent " + eventName + " " + e.toString());
            }
        }
    }

}
