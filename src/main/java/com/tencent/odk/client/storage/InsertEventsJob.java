/*
 * Writes a batch of StatEvent objects to the events table in one transaction as a background job,
 * keeping the DAO's counters and index-to-row map in step. execute times the batch, passes counts
 * and duration to IoStatistics, reports slow runs and queues a trim when the stored count reaches
 * the configured maximum.
 */
package com.tencent.odk.client.storage;

import android.content.ContentValues;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.repository.ReportLimits;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.SystemUtils;

import java.util.List;

class InsertEventsJob extends BaseJob {
    final EventSqliteDao dao;
    final List events;
    /**
     * True when the batch was stored as already sending; each inserted row then also raises
     * sendingEventCount.
     */
    final boolean resend;

    InsertEventsJob(EventSqliteDao dao, String errMsg, List events, boolean resend) {
        super(dao, errMsg);
        this.dao = dao;
        this.events = events;
        this.resend = resend;
    }

    @Override
    public void execute() {
        // One ContentValues sized for the four columns is reused for every row; each put
        // overwrites the previous row's value.
        ContentValues eventCV = new ContentValues(4);
        long startTime = System.nanoTime();
        int count = insertEvents(events, resend, eventCV);
        long consumeTime = SystemUtils.nanosToMillis(System.nanoTime() - startTime);

        IoStatistics.recordInsert(dao.appContext, events.size(), count, consumeTime);

        if (consumeTime > ReportLimits.getMaxConsumeMillis()) {
            ExceptionReportManager
                    .getInstance(StatController.getAppContext())
                    .reportExceptionWithTime(
                            null,
                            7004,
                            "insertEvent excute too long  " + consumeTime + " ms",
                            dao.storedEventCount.get());
        }
        // Checked after the whole batch, so a batch can push the count past the limit before the
        // trim is queued.
        if (dao.storedEventCount.get() >= StatConfig.getMaxStoreEventCount()) {
            dao.clearOverDataAsync();
        }
    }

    /**
     * On any exception the transaction is not marked successful, so endTransaction rolls back
     * every row of the batch.
     */
    public int insertEvents(List<StatEvent> events, boolean resend, ContentValues eventCV) {
        int count = 0;
        try {
            dao.db.beginTransaction();
            for (StatEvent event : events) {
                // Content is encrypted and Base64-encoded per row, as with insertException.
                eventCV.put("content", EventSqliteDao.encodeContent(event.getContent()));
                eventCV.put("send_count", Integer.valueOf(event.getSendCount()));
                eventCV.put("status", Integer.valueOf(event.getStatus()));
                eventCV.put("timestamp", Long.valueOf(event.getTimestamp()));
                long id = dao.db.insertOrThrow("events", null, eventCV);
                if (id != -1) {
                    count++;
                    dao.storedEventCount.getAndIncrement();
                    if (resend) {
                        dao.sendingEventCount.getAndIncrement();
                    }

                    // Links the index set in storeEvents to the SQLite row id, for example index 7
                    // to row 1523.
                    dao.eventIdByIndex.put(event.getIndex(), id);

                    Logger.debug("insert " + event.getContent() + " send_count "
                            + eventCV.getAsInteger("send_count") + "id : " + id + " index : " + event.getIndex()
                            + " sussccessful");
                } else {
                    // The report carries only the value from extractEi, not the whole content.
                    String errorDescription = "insert failed ,  ei: " + SystemUtils.extractEi(event.getContent());
                    Logger.warn(errorDescription);
                    ExceptionReportManager.getInstance(StatController.getAppContext())
                            .reportExceptionWithTime(null, 7006,
                                    errorDescription,
                                    dao.storedEventCount.get());
                }
            }
            dao.db.setTransactionSuccessful();
        } catch (Exception e1) {
            String msg = "insertEventsSync error: " + e1;
            Logger.error(msg, e1);
            ExceptionReportManager.getInstance(StatController.getAppContext())
                    .reportExceptionWithTime(e1, 7003,
                            msg, dao.storedEventCount.get());
        } finally {
            try {
                dao.db.endTransaction();
            } catch (Exception e) {
                Logger.warnWithCause("insertEventsSync", e);
            }
        }
        return count;
    }

}
