/*
 * Keeps the user's live and sport reservations loaded and raises a reminder shortly before each
 * one starts. query() clears pending work and runs a chain of event tasks: the count tasks store
 * the fetched lists, dataTask groups them into time-sorted reminders, and queryCallback moves to
 * READY and starts checkRunnable. checkRunnable fires the reminders that are due inside their
 * window and posts itself on the main handler for the next one. The state field coordinates these
 * steps: an order change during a query marks it DIRTY, so the finished result is discarded and
 * the query rerun.
 */
package com.quadarix.android.service.order;

import android.os.Handler;

import com.app.kids.program.LiveReservation;
import com.app.kids.program.RecordDb;
import com.app.program.SportOrderInfo.SportReservation;
import com.app.task.DbTask;
import com.lib.app.model.DataConstants;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.service.OrderManager;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderManagerImpl implements OrderManager {


    private static final String TAG = "OrderManagerImpl";

    private static final int TYPE_LIVE = 1;
    private static final int TYPE_SPORT = 2;

    /**
     * Query lifecycle; only READY lets reminders fire, and DIRTY means an order change arrived
     * while a query was running.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_QUERYING = 2;
    private static final int STATE_FAILED = 3;
    private static final int STATE_READY = 4;
    private static final int STATE_DIRTY = 5;

    /**
     * Live reminders fire up to one minute before start, sport reminders up to five minutes
     * before.
     */
    private static final long nearWindowMillis = 60 * 1000;// 1 min
    private static final long sportWindowMillis = 5 * 60 * 1000;// 5 min

    private int state = STATE_IDLE;

    private DbTask liveTask;
    private DbTask sportTask;

    private List<LiveReservation> liveOrders;
    private List<SportReservation> sportOrders;

    private CountTask liveCountTask = new CountTask(TYPE_LIVE);
    private CountTask sportCountTask = new CountTask(TYPE_SPORT);

    /**
     * Reminders waiting to fire, kept sorted by start time by buildReminders; dispatchReminders
     * removes each one once it fires or is missed.
     */
    private List<Reminder> liveReminders = new ArrayList<>();
    private List<Reminder> sportReminders = new ArrayList<>();

    private Handler handler;

    public OrderManagerImpl() {
        new DataConstants.ResultHolder().success = true;
        handler = DeviceInfo.getMainHandler();
        query();
    }

    @Override
    public void onOrderChanged() {
        Logger.getLogger().log(TAG, "orderChanged");
        // During a running query only the state is marked; the query is left to finish and
        // queryCallback then starts a fresh one.
        switch (state) {
            case STATE_IDLE:
                query();
                break;
            case STATE_QUERYING:
                state = STATE_DIRTY;
                break;
            case STATE_FAILED:
                query();
                break;
            case STATE_READY:
                query();
                break;
        }
    }

    private void query() {
        Logger.getLogger().log(TAG, "query");
        // Drops earlier results and the pending delayed check, so no reminder from the previous
        // data can fire while the new query runs.
        state = STATE_QUERYING;
        liveOrders = null;
        sportOrders = null;
        handler.removeCallbacks(checkRunnable);
        liveReminders.clear();
        sportReminders.clear();
        // dataTask is listed after the count tasks because it groups the lists they store.
        RequestUtils.execute(
                queryCallback,
                -1,
                new EventTask[]{
                        liveTask, liveCountTask,
                        sportTask, sportCountTask,
                        dataTask});
    }

    private EventParams.Feedback queryCallback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int code, String message, boolean success, T data) {
            Logger.getLogger().log(TAG, "query feedback: " + success);
            switch (state) {
                case STATE_QUERYING:
                    // checkRunnable is run directly here to fire due reminders and schedule the
                    // next check.
                    if (success) {
                        state = STATE_READY;
                        checkRunnable.run();
                    } else {
                        liveOrders = null;
                        sportOrders = null;
                        state = STATE_FAILED;
                    }
                    break;
                // The results belong to data that changed in the meantime, so they are thrown away
                // and the query restarts.
                case STATE_DIRTY:
                    query();
                    break;
            }
        }
    };

    /**
     * Groups orders by start time so reservations starting at the same moment share one reminder,
     * e.g. three live orders at one timestamp give one LiveReminder with three items. The lists
     * are nulled once consumed, and the sort is required because dispatchReminders stops at the
     * first reminder still outside its window.
     */
    private void buildReminders() {
        if (null != liveOrders) {
            Map<Long, LiveReminder> dict = new HashMap<>();
            for (LiveReservation item : liveOrders) {
                LiveReminder reminder = dict.get(item.startTimestamp);
                if (null == reminder) {
                    dict.put(item.startTimestamp, new LiveReminder(item.startTimestamp, item));
                } else {
                    reminder.addItem(item);
                }
            }
            liveReminders.addAll(dict.values());
            liveOrders = null;
        }

        if (null != sportOrders) {
            Map<Long, SportReminder> dict = new HashMap<>();
            for (SportReservation item : sportOrders) {
                SportReminder reminder = dict.get(item.startTime);
                if (null == reminder) {
                    dict.put(item.startTime, new SportReminder(item.startTime, item));
                } else {
                    reminder.addItem(item);
                }
            }
            sportReminders.addAll(dict.values());
            sportOrders = null;
        }
        Collections.sort(liveReminders);
        Collections.sort(sportReminders);
    }

    private EventTask dataTask = new EventTask() {
        @Override
        public <Params> void inputs(Params params) {
        }

        @Override
        public <TResult> TResult outputs() {
            return null;
        }

        @Override
        public boolean doTask() {
            Logger.getLogger().log(TAG, "handle data");
            // An order change that arrived mid-query leaves the state DIRTY, so grouping is
            // skipped and false is returned.
            if (STATE_QUERYING != state) {
                return false;
            }
            buildReminders();
            return true;
        }
    };

    /**
     * Receives one fetched result through inputs and, in doTask, stores it as the live list or,
     * for sport, as the items of a history group; outputs passes the same object on.
     */
    private class CountTask extends EventTask {
        private Object result;
        private int type;

        public CountTask(int type) {
            this.type = type;
        }

        @Override
        public <Params> void inputs(Params params) {
            result = params;
        }

        @Override
        public <TResult> TResult outputs() {
            return (TResult) result;
        }

        @Override
        public boolean doTask() {
            if (STATE_QUERYING != state) {
                return false;
            }
            if (TYPE_LIVE == type) {
                liveOrders = (List<LiveReservation>) result;
                if (null == liveOrders) {
                    Logger.getLogger().log(TAG, "live count: null");
                } else {
                    Logger.getLogger().log(TAG, "live count: " + liveOrders.size());
                }
            } else if (TYPE_SPORT == type) {
                RecordDb.HistoryGroup group = (RecordDb.HistoryGroup) result;
                if (null != group) {
                    // A null group leaves sportOrders null, which buildReminders treats as nothing
                    // to group.
                    sportOrders = group.items;
                }
                if (null == sportOrders) {
                    Logger.getLogger().log(TAG, "sport count: null");
                } else {
                    Logger.getLogger().log(TAG, "sport count: " + sportOrders.size());
                }
            }
            return true;
        }
    }


    /**
     * Runs both from queryCallback and as a delayed post; each list may post its own delay, and
     * any run re-checks both lists.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (STATE_READY == state) {
                dispatchReminders(liveReminders, nearWindowMillis);
                dispatchReminders(sportReminders, sportWindowMillis);
            }
        }
    };

    /**
     * Walks a sorted list: reminders already past their start are dropped without notice, those
     * starting within the window are reported and shown, and the first one beyond the window
     * schedules the next check and ends the walk.
     */
    private void dispatchReminders(List<Reminder> list, long windowMillis) {
        Iterator<Reminder> itor = list.iterator();
        long timeMillis = Logger.getTimeService().getCurrentTime();
        long windowTime = timeMillis + windowMillis;
        while (itor.hasNext()) {
            Reminder reminder = itor.next();
            if (reminder.startTime < timeMillis) {
                itor.remove();
                Logger.getLogger().log(TAG, "missing notification");
            } else if (reminder.startTime < windowTime) {
                itor.remove();
                Logger.getLogger().log(TAG, "coming notification");
                reminder.report();
                reminder.notifyUser();
            } else {
                // Delay until the start time enters the window: now 10:00:00, window 1 min and
                // start 10:05:00 give windowTime 10:01:00 and a 4 min delay, so the check runs at
                // 10:04:00.
                long nextAlarm = reminder.startTime - windowTime;
                Logger.getLogger().log(TAG, "next notification: " + nextAlarm);
                handler.postDelayed(checkRunnable, nextAlarm);
                break;
            }
        }
    }

}
