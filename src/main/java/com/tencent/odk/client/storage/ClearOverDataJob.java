/*
 * A job whose execute hands all trimming of stored events to the store's synchronous
 * clearOverDataSync.
 */
package com.tencent.odk.client.storage;

/** Deletes the oldest stored events beyond the store limit. */
class ClearOverDataJob extends BaseJob {
    ClearOverDataJob(EventSqliteDao store, String tag) {
        super(store, tag);
    }

    @Override
    public void execute() {
        store.clearOverDataSync();
    }
}
