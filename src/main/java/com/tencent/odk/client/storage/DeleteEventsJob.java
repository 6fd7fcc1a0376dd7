/*
 * Removes a batch of sent events from the events table in one delete and keeps the DAO's in-memory
 * counters in step. Each event's row id comes from the event itself or, when it is -1, from the
 * DAO's index-to-id map that InsertEventsJob fills. Events with no mapping are reported and left
 * out of the delete. After the delete, the stored and sending counts both fall by the number of
 * rows removed, and the timing goes to IoStatistics. Only a delete that matched the whole batch
 * starts the DAO's next send.
 */
package com.tencent.odk.client.storage;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.repository.ReportLimits;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.SystemUtils;

import java.util.List;

/**
 * Deletes sent events by row id, using the index map when an event has no id.
 */
class DeleteEventsJob extends BaseJob {
    final List events;
    final EventSqliteDao dao;

    DeleteEventsJob(EventSqliteDao dao, String errMsg, List events) {
        super(dao, errMsg);
        this.dao = dao;
        this.events = events;
    }

    @Override
    public void execute() {
        StringBuilder inCondition = new StringBuilder(100);
        inCondition.append("event_id in (");
        // Example: an event with id 5 and one with id -1 whose index 3 maps to 9 give "event_id in
        // (5,9".
        for (Object temp : events) {
            StatEvent event = (StatEvent) temp;
            long eventId = event.getEventId();
            // -1 marks an event stored by storeEvents whose row id is known only through the index
            // map.
            if (eventId == -1) {
                Long key = (Long) dao.eventIdByIndex.get(event.getIndex());
                if (key == null) {

                    String errorDescription = "delete event no this index : " + event.getIndex();
                    Logger.alert(errorDescription);
                    ExceptionReportManager
                            .getInstance(StatController.getAppContext())
                            .reportExceptionWithTime(null, 7006, errorDescription,
                                    dao.storedEventCount.get());

                    // The skipped event is missing from the clause, so deletedCount ends below
                    // events.size() and the mismatch branch reports it again.
                    continue;
                }
                eventId = key.longValue();
            }
            inCondition.append(eventId).append(",");
        }
        // Removes the trailing comma; if every event was skipped this removes "(" instead, giving
        // "event_id in )".
        inCondition.deleteCharAt(inCondition.length() - 1);
        String selection = inCondition.append(")").toString();

        long start = System.nanoTime();
        // The ids are longs written straight into the clause, so no bind arguments are passed.
        int deletedCount = dao.db.delete("events", selection, null);
        long end = System.nanoTime();

        // 累加应该删除的
        dao.storedEventCount.getAndAdd(-deletedCount);
        // This falls by the full delete count, the same amount taken from storedEventCount.
        dao.sendingEventCount.getAndAdd(-deletedCount);

        long consume = SystemUtils.nanosToMillis(end - start);

        IoStatistics.recordDelete(dao.appContext, events.size(), deletedCount, consume);
        // This check runs after the counters are lowered, so the report carries the stored count
        // after the delete.
        if (consume > ReportLimits.getMaxConsumeMillis()) {
            ExceptionReportManager
                    .getInstance(StatController.getAppContext())
                    .reportExceptionWithTime(
                            null,
                            7004,
                            "deleteSentEvent excute too long  " + consume + " ms",
                            dao.storedEventCount.get());
        }

        // A mismatch includes events skipped for a missing index; only a full match starts the
        // next send.
        if (deletedCount != events.size()) {
            String errorDescription = "delete events failed , need delte count is  " + events.size()
                    + " real delete count is " + deletedCount
                    + " ,where " + selection;
            Logger.debug(errorDescription);

            ExceptionReportManager.getInstance(StatController.getAppContext())
                    .reportExceptionWithTime(null, 7006,
                            errorDescription,
                            dao.storedEventCount.get());

        } else {
            // 检测db里面是否有数据需要发送
            dao.sendStoredEvents();
            Logger.debug("delete events successful , where " + selection);
        }
    }

}
