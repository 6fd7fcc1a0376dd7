/*
 * Returns a list of events from sending state to status 1 with one UPDATE on the events table.
 * Events without a stored id are resolved through the DAO's index-to-id map, and unknown indexes
 * are reported with code 7006 and skipped. The job compares rows changed with the count the caller
 * expected, reduces the DAO's sending counter by the rows actually changed, records timing in
 * IoStatistics, and reports slow updates with code 7004.
 */
package com.tencent.odk.client.storage;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.repository.ReportLimits;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.SystemUtils;

import java.util.List;

class RecoverSendingEventJob extends BaseJob {

    final EventSqliteDao dao;
    final List events;
    final int expectedCount;

    RecoverSendingEventJob(EventSqliteDao store, String tag, List events, int expectedCount) {
        super(store, tag);
        dao = store;
        this.events = events;
        this.expectedCount = expectedCount;
    }


    @Override
    public void execute() {
        StringBuilder whereStatement = new StringBuilder();
        whereStatement.append("event_id in (");
        for (StatEvent event : ((List<StatEvent>) events)) {
            long id = event.getEventId();
            // An id of -1 means the event was queued before its database id was known, so the id
            // is looked up by the event's index.
            if (id == -1) {
                Long realId = (Long) dao.eventIdByIndex.get(event.getIndex());
                if (realId == null) {
                    String errorMessage = "recovery event no this index : " + event.getIndex();
                    Logger.error(errorMessage);
                    ExceptionReportManager.getInstance(StatController.getAppContext())
                            .reportExceptionWithTime(null, 7006, errorMessage,
                                    dao.storedEventCount.get());
                    continue;
                }
                id = realId;
            }
            whereStatement.append(id).append(",");
        }
        // Drops the trailing comma; ids 5 and 9 give "event_id in (5,9)".
        whereStatement.deleteCharAt(whereStatement.length() - 1);
        String where = whereStatement.append(")").toString();

        // statusValues is a shared ContentValues on the DAO, so this overwrites whatever status it
        // last held.
        dao.statusValues.put("status", 1);
        long startTime = System.nanoTime();
        int updateCount = dao.db.update("events", dao.statusValues, where, null);
        long updateEndTime = System.nanoTime();
        // A mismatch is reported but not retried; the counter below still uses the real row count.
        if (updateCount != expectedCount) {
            String msg = "recoverySendingEvent failed\uff0c need update count is " + expectedCount + " real update size = " + updateCount +
                    " where : " + where;
            Logger.error(msg);
            ExceptionReportManager.getInstance(StatController.getAppContext())
                    .reportExceptionWithTime(null, 7006, msg, dao.storedEventCount.get());
        } else {
            Logger.debug("set " + where + " no send successful ");
        }
        // Subtracting updateCount rather than expectedCount keeps sendingEventCount in step with
        // the rows that actually changed.
        dao.sendingEventCount.getAndAdd(-updateCount);

        long costTime = SystemUtils.nanosToMillis(updateEndTime - startTime);
        IoStatistics.recordUpdate(dao.appContext, expectedCount, updateCount, costTime);
        if (costTime > ReportLimits.getMaxConsumeMillis()) {
            ExceptionReportManager.getInstance(StatController.getAppContext())
                    .reportExceptionWithTime(null, 7004,
                            "recoverySendingEvent list excute too long  "
                                    + costTime + " ms", dao.storedEventCount.get());
        }
    }

}
