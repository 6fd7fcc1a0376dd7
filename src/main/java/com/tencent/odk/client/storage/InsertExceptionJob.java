/*
 * Inserts one prepared crash row into the events table as a background job and adds it to
 * storedEventCount when SQLite accepts it.
 */
package com.tencent.odk.client.storage;

import android.content.ContentValues;

import com.tencent.odk.client.utils.Logger;

class InsertExceptionJob extends BaseJob {
    final EventSqliteDao dao;
    final ContentValues values;
    final String content;

    InsertExceptionJob(EventSqliteDao dao, String errMsg, ContentValues values, String content) {
        super(dao, errMsg);
        this.dao = dao;
        this.values = values;
        this.content = content;
    }

    @Override
    public void execute() {
        // insert returns -1 instead of throwing on a database error, so a failed row is simply not
        // counted.
        long id = dao.db.insert("events", null, values);
        if (id != -1) {
            dao.storedEventCount.getAndIncrement();
            Logger.debug("insert crash :" + content + "  sussccessful");
        }
    }
}
