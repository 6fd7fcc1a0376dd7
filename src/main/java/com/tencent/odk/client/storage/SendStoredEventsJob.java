package com.tencent.odk.client.storage;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.repository.ReportLimits;
import com.tencent.odk.client.service.dispatch.NetworkInfo2;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.ScheduledPool;
import com.tencent.odk.client.utils.SystemUtils;

import java.util.List;

/**
 * Moves stored events into sending state in batches and hands each batch to a SendBatchJob,
 * keeping the total in flight under ReportLimits.getMaxSendingCount().
 */
class SendStoredEventsJob extends BaseJob {


    final EventSqliteDao dao;

    SendStoredEventsJob(EventSqliteDao store, String tag) {
        super(store, tag);
        dao = store;
    }

    @Override
    public void execute() {
        // Stops when nothing is stored, when every stored event is already in flight, or when the
        // in-flight limit is reached.
        if (dao.storedEventCount.get() == 0 || dao.storedEventCount.get() == dao.sendingEventCount.get() || dao.sendingEventCount
                .get() >= ReportLimits.getMaxSendingCount
                ()) {
            return;
        }
        int isSendingCount = dao.sendingEventCount.get();
        // Room left under the limit; the conditional subtracts isSendingCount, which is zero in
        // the other branch anyway. With a limit of 500 and 120 sending, 380 slots remain.
        int maxCanSendEvent = ReportLimits.getMaxSendingCount() - (dao.sendingEventCount.get() != 0 ? isSendingCount : 0);
        int totalCount = (int) (dao.storedEventCount.get() - isSendingCount);
        // Room is capped by events not yet in flight; with 300 stored and 120 sending, 180 remain,
        // so 380 becomes 180.
        maxCanSendEvent = maxCanSendEvent >= totalCount ? totalCount : maxCanSendEvent;
        int batchSize = StatConfig.getMaxBatchReportCount();
        // Ceiling division: 180 events with a batch size of 50 give 3 full batches plus a
        // remainder of 30, so 4 batches.
        int batchCount = maxCanSendEvent / batchSize;
        if (maxCanSendEvent % batchSize != 0) {
            batchCount++;
        }
        Logger.debug("sendStoredEvent , totalCount : " + dao.storedEventCount.get()
                + " , isSendingCount :  " + Integer.valueOf(dao.sendingEventCount.get()) + " maxCanSendEvent : " + maxCanSendEvent);
        StringBuilder logBuilder = new StringBuilder();
        //分批次执行
        for (int i = 0; i < batchCount && NetworkInfo2.getInstance(null).isConnected(); i++) {
            // An empty or null result ends the whole run, not just this batch.
            final List<StatEvent> events = dao.queryEvents(StatConfig.getMaxBatchReportCount());
            if (events == null || events.size() == 0) {
                return;
            }
            int realUpdateSize = dao.markEventsSending(events);
            // If no row could be moved to sending, the batch is abandoned so unmarked events are
            // not uploaded.
            if (realUpdateSize == 0) {
                ExceptionReportManager.getInstance(StatController.getAppContext())
                        .reportExceptionWithTime(null, 7006,
                                "sendingEvent failed, this time not send store, need update count is  "
                                        + events.size(), dao.storedEventCount
                                        .get());
                return;
            }
            // A partial update is reported, but the whole batch is still sent.
            if (realUpdateSize != events.size()) {
                ExceptionReportManager.getInstance(StatController.getAppContext())
                        .reportExceptionWithTime(null, 7006,
                                "sendingEvent excute error ," + " need update count is " +
                                        " " + events.size()
                                        + " real update size = " + realUpdateSize, dao.storedEventCount.get());
            }
            //组装数据
            logBuilder.append("[");
            for (StatEvent e : events) {
                String eventStr = SystemUtils.buildEventJson(e.getContent(), e.getTime());
                // Content is cleared once serialised, because the event objects stay alive in
                // SendBatchJob until the upload completes.
                e.setContent(null);
                logBuilder.append(eventStr).append(',');
            }
            logBuilder.deleteCharAt(logBuilder.length() - 1);
            logBuilder.append("]");
            byte[] content = SystemUtils.compressEncryptSecondary(logBuilder.toString());
            // The builder is emptied so the next batch starts a fresh JSON array.
            logBuilder.delete(0, logBuilder.length());
            final String batchId = SystemUtils.buildReportUrl(dao.appContext, events.size());
            // Each batch is uploaded on the data pool; this loop does not wait for the result.
            ScheduledPool.executeDataTask(new SendBatchJob(this, events, batchId, content));
        }
    }
}
