package com.tencent.odk.client.b;

import com.tencent.odk.client.utils.Logger;

/**
 * Sends the stored exceptions one after another: a sent one is deleted and the next is taken, a
 * failed one is marked and sending stops until the next try.
 */
class SendStoredExceptionsJob implements Runnable {
    private final ExceptionDbHelper storage;

    SendStoredExceptionsJob(ExceptionDbHelper storage) {
        this.storage = storage;
    }

    @Override
    public void run() {
        if (storage == null) {
            return;
        }
        final ExceptionRecord record = storage.getOneStoredException();
        if (record == null) {
            return;
        }
        Logger.debug("send stored exception " + record);
        new SendTask() {
            @Override
            public void onSuccess() {
                storage.deleteException(record);
                SendStoredExceptionsJob.this.run();
            }

            @Override
            public void onFailure() {
                storage.markSendFailed(record);
            }
        }.sendData(ExceptionReportJob.buildRequestUrl(record.getContent(), record.getLastOccurTime(), record.getTimes()));
    }
}
