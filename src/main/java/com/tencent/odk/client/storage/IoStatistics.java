/*
 * Process-wide singleton that accumulates counts and timings of insert, update, delete and query
 * operations on the event database between reports. Each static record method checks the
 * controller's event-report switch and then adds into the singleton. The first add while idle sets
 * scheduled and schedules an IoStatReporter one statistics cycle later. That reporter reads these
 * package-private fields, builds and sends the report, calls resetCounters, and then either
 * reschedules itself or clears scheduled, so the cycle runs only while operations keep arriving.
 */
package com.tencent.odk.client.storage;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.utils.FileCallback;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.ScheduledPool;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class IoStatistics {
    /**
     * Created lazily by double-checked locking; the field is volatile so other threads see a fully
     * built instance.
     */
    private static volatile IoStatistics instance = null;
    /**
     * True while a reporter is pending or running. Only the add methods set it, through
     * compareAndSet, and only IoStatReporter clears it.
     */
    AtomicBoolean scheduled = new AtomicBoolean(false);
    /**
     * For each operation kind, Times counts calls and the need and real counts sum requested and
     * affected rows. TotalTime, MinTime and MaxTime track costTime, and the Ok, Failed and
     * NotCompleted counters classify each call.
     */
    int insertTimes = 0;
    int realInsertCount = 0;
    int needInsertCount = 0;
    long insertTotalTime = 0l;
    /**
     * Zero stands for no sample yet; the same holds for every MinTime field.
     */
    long insertMinTime = 0l;
    long insertMaxTime = 0l;
    int insertOkTimes = 0;
    int insertFailedTimes = 0;
    int insertNotCompletedTimes = 0;

    int updateTimes = 0;
    int needUpdateCount = 0;
    int realUpdateCount = 0;
    long updateTotalTime = 0l;
    long updateMinTime = 0l;
    long updateMaxTime = 0l;
    int updateOkTimes = 0;
    int updateFailedTimes = 0;
    int updateNotCompletedTimes = 0;

    int deleteTimes = 0;
    int needDeleteCount = 0;
    int realDeleteCount = 0;
    long deleteTotalTime = 0l;
    long deleteMinTime = 0l;
    long deleteMaxTime = 0l;
    int deleteOkTimes = 0;
    int deleteFailedTimes = 0;
    int deleteNotCompletedTimes = 0;

    int queryTimes = 0;
    /**
     * queryCount sums the count argument of recordQuery, and queryDbCount sums its dbCount
     * argument.
     */
    int queryCount = 0;
    long queryTotalTime = 0l;
    long queryMinTime = 0l;
    long queryMaxTime = 0l;
    int queryDbCount = 0;

    /**
     * A single callback instance is shared by every upload from this singleton.
     */
    FileCallback ioCallback = new IoStatCallback(this);
    /**
     * Set once from the first getInstance call; contexts passed later are ignored.
     */
    Context context = null;

    private IoStatistics(Context context) {
        this.context = context;
    }

    public static IoStatistics getInstance(Context context) {
        if (instance == null) {
            synchronized (IoStatistics.class) {
                if (instance == null) {
                    instance = new IoStatistics(context);
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing when event reporting is off, so no counters grow and no reporter is scheduled.
     */
    public static void recordInsert(Context context,
                                   int needCount, int realCount, long costTime) {
        if (StatController.getInstance(context).isEventReportEnabled()) {
            IoStatistics.getInstance(context).addInsert(needCount, realCount, costTime);
        }
    }

    private void addInsert(int needCount, int realCount, long costTime) {
        // compareAndSet lets only one of several concurrent first calls schedule a reporter, so a
        // single chain runs at a time.
        if (scheduled.compareAndSet(false, true)) {
            Logger.debug("start io stat");
            ScheduledPool.scheduledExecutor.schedule(new IoStatReporter(this), StatConfig
                .getStatisticsCycle(), TimeUnit.MILLISECONDS);
        }

        insertTimes += 1;
        insertTotalTime += costTime;
        needInsertCount += needCount;
        realInsertCount += realCount;
        if (costTime > insertMaxTime) {
            insertMaxTime = costTime;
        }
        // Zero is read as unset, so a sample of 0 does not stay the minimum. Costs 0 then 5 leave
        // insertMinTime at 5, since 5 < 0 fails but the zero test passes.
        if (costTime < insertMinTime || insertMinTime == 0l) {
            insertMinTime = costTime;
        }

        // Equality is tested first. So needCount 10 with realCount 10 is ok, realCount 0 is
        // failed, realCount 4 is not completed, and 0 requested with 0 done counts as ok.
        if (needCount == realCount) {
            insertOkTimes += 1;
        } else if (realCount == 0) {
            insertFailedTimes += 1;
        } else {
            insertNotCompletedTimes += 1;
        }
    }

    public static void recordQuery(Context context, int count, long costTime, long dbCount) {
        if (StatController.getInstance(context).isEventReportEnabled()) {
            IoStatistics.getInstance(context).addQuery(count, costTime, dbCount);
        }
    }

    /**
     * Scheduling and min/max tracking match addInsert; queries get no ok or failed classification.
     */
    private void addQuery(int count, long costTime, long dbCount) {
        if (scheduled.compareAndSet(false, true)) {
            Logger.debug("start io stat");
            ScheduledPool.scheduledExecutor.schedule(new IoStatReporter(this), StatConfig
                .getStatisticsCycle(), TimeUnit.MILLISECONDS);
        }

        queryTimes += 1;
        queryTotalTime += costTime;
        queryDbCount += dbCount;
        queryCount += count;
        if (costTime > queryMaxTime) {
            queryMaxTime = costTime;
        }
        if (costTime < queryMinTime || queryMinTime == 0l) {
            queryMinTime = costTime;
        }
    }

    public static void recordUpdate(Context context, int needCount,
                                   int realCount, long costTime) {
        if (StatController.getInstance(context).isEventReportEnabled()) {
            IoStatistics.getInstance(context).addUpdate(needCount, realCount, costTime);
        }
    }

    /**
     * Same scheduling, accumulation and three-way classification as addInsert, applied to the
     * update counters.
     */
    private void addUpdate(int needCount, int realCount, long costTime) {
        if (scheduled.compareAndSet(false, true)) {
            Logger.debug("start io stat");
            ScheduledPool.scheduledExecutor.schedule(new IoStatReporter(this), StatConfig
                .getStatisticsCycle(), TimeUnit.MILLISECONDS);
        }

        updateTimes += 1;
        updateTotalTime += costTime;
        needUpdateCount += needCount;
        realUpdateCount += realCount;
        if (costTime > updateMaxTime) {
            updateMaxTime = costTime;
        }
        if (costTime < updateMinTime || updateMinTime == 0l) {
            updateMinTime = costTime;
        }

        if (needCount == realCount) {
            updateOkTimes += 1;
        } else if (realCount == 0) {
            updateFailedTimes += 1;
        } else {
            updateNotCompletedTimes += 1;
        }
    }

    public static void recordDelete(Context context, int needCount,
                                    int realCount, long costTime) {
        if (StatController.getInstance(context).isEventReportEnabled()) {
            IoStatistics.getInstance(context).addDelete(needCount, realCount, costTime);
        }
    }

    private void addDelete(int needCount, int realCount, long costTime) {
        if (scheduled.compareAndSet(false, true)) {
            Logger.debug("start io stat");
            ScheduledPool.scheduledExecutor.schedule(new IoStatReporter(this), StatConfig
                .getStatisticsCycle(), TimeUnit.MILLISECONDS);
        }
        deleteTimes += 1;
        deleteTotalTime += costTime;
        needDeleteCount += needCount;
        realDeleteCount += realCount;
        if (costTime > deleteMaxTime) {
            deleteMaxTime = costTime;
        }
        if (costTime < deleteMinTime || deleteMinTime == 0l) {
            deleteMinTime = costTime;
        }
        if (needCount == realCount) {
            deleteOkTimes += 1;
        } else if (realCount == 0) {
            deleteFailedTimes += 1;
        } else {
            deleteNotCompletedTimes += 1;
        }
    }

    /**
     * Called by IoStatReporter right after the payload is built. It zeroes every counter,
     * returning min and max to the unset state, but leaves scheduled alone.
     */
    final void resetCounters() {
        insertTimes = 0;
        realInsertCount = 0;
        needInsertCount = 0;
        insertTotalTime = 0l;
        insertMinTime = 0l;
        insertMaxTime = 0l;
        insertOkTimes = 0;
        insertFailedTimes = 0;
        insertNotCompletedTimes = 0;
        updateTimes = 0;
        needUpdateCount = 0;
        realUpdateCount = 0;
        updateTotalTime = 0l;
        updateMinTime = 0l;
        updateMaxTime = 0l;
        updateOkTimes = 0;
        updateFailedTimes = 0;
        updateNotCompletedTimes = 0;
        deleteTimes = 0;
        needDeleteCount = 0;
        realDeleteCount = 0;
        deleteTotalTime = 0l;
        deleteMinTime = 0l;
        deleteMaxTime = 0l;
        deleteOkTimes = 0;
        deleteFailedTimes = 0;
        deleteNotCompletedTimes = 0;
        queryTimes = 0;
        queryCount = 0;
        queryTotalTime = 0l;
        queryMinTime = 0l;
        queryMaxTime = 0l;
        queryDbCount = 0;
    }
}
