/*
 * Sends at most one stored io_stat record per run. It takes the row with the lowest event_id,
 * deletes it before posting, lowers the DAO's io_stat counter, and posts the content to the report
 * URL only when event reporting is enabled.
 */
package com.tencent.odk.client.storage;

import android.database.Cursor;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.utils.FileWriter2;
import com.tencent.odk.client.utils.SystemUtils;

class SendStoredIoStatJob extends BaseJob {

    final EventSqliteDao dao;

    SendStoredIoStatJob(EventSqliteDao store, String tag) {
        super(store, tag);
        dao = store;
    }

    @Override
    public void execute() {
        if (dao.ioStatCount == 0) {
            return;
        }
        Cursor cursor = null;
        try {
            // Ordering by event_id with limit "1" picks the oldest row.
            cursor = dao.db.query("io_stat", null, null, null, null, null, "event_id", "1");
            if (SystemUtils.moveToFirstSafely(cursor)) {
                int eventId = cursor.getInt(cursor.getColumnIndex("event_id"));
                String where = "event_id" + " = " + eventId;
                // Deleted before the post, so a failed upload or disabled reporting discards the
                // record; the cursor still holds its content.
                dao.db.delete("io_stat", where, null);
                String content = cursor.getString(cursor.getColumnIndex("content"));
                // The counter drops even when reporting is disabled and nothing is posted.
                dao.ioStatCount--;
                if (StatController.getInstance(null).isEventReportEnabled()) {
                    FileWriter2.post(StatConfig.getBossReportUrl(), content.getBytes(), dao.fileCallback);
                }
            }
        } finally {
            SystemUtils.closeCursor(cursor);
        }
    }

}
