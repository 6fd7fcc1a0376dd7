/*
 * A job that inserts one statistics text as a row of the store's io_stat table and keeps the
 * store's row count in step.
 */
package com.tencent.odk.client.storage;

import android.content.ContentValues;

/** Stores one database-statistics report to send when a network is back. */
class SaveIoStatJob extends BaseJob {
    private final String content;

    SaveIoStatJob(EventSqliteDao store, String tag, String content) {
        super(store, tag);
        this.content = content;
    }

    @Override
    public void execute() {
        ContentValues values = new ContentValues(1);
        values.put("content", content);
        if (store.db.insert("io_stat", null, values) > 0) {
            store.ioStatCount++;
            // The count only grows after a successful insert; once it passes 100, for example at
            // the 101st row, the store is asked to trim io_stat.
            if (store.ioStatCount > 100) {
                store.clearIoStatOverData();
            }
        }
    }
}
