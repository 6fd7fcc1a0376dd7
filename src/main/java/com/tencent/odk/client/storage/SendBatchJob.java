/*
 * A Runnable that uploads one prepared batch. run posts the given bytes to the url on whatever
 * thread runs it, and blocks until the answer comes. A BatchReportTask, built from the store's app
 * context and this event list, receives that answer.
 */
package com.tencent.odk.client.storage;

import com.tencent.odk.client.service.dispatch.BatchReportTask;
import com.tencent.odk.client.utils.FileWriter2;

import java.util.List;

/** Posts one batch of stored events; BatchReportTask deletes them when sent, or puts them back. */
class SendBatchJob implements Runnable {
    private final SendStoredEventsJob job;
    private final List<StatEvent> events;
    private final String url;
    private final byte[] content;

    SendBatchJob(SendStoredEventsJob job, List<StatEvent> events, String url, byte[] content) {
        this.job = job;
        this.events = events;
        this.url = url;
        this.content = content;
    }

    @Override
    public void run() {
        FileWriter2.post(url, content, new BatchReportTask(job.store.appContext, events));
    }
}
