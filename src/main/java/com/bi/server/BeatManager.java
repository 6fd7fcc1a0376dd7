/*
 * Keeps repeating beat log events running per client: each beat is a java.util.Timer that calls
 * StrategyDispatcher.dispatch at once and then every timestamp milliseconds. timerMap pairs each
 * running timer with the StrategyRow describing its event key, client binder, period and payload,
 * and binderList records which client binders already have a death recipient. registerBeat starts,
 * replaces or stops the beat for one binder and key, and when a client process dies its recipient
 * calls cancelBeat to stop all of that client's timers.
 */
package com.bi.server;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.bi.server.database.DbSchema;
import com.bi.server.strategy.StrategyDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BeatManager {

    private static BeatManager instance;

    /**
     * Keyed by Timer, so a beat is replaced by cancelling and removing its timer; finding a beat
     * by binder and key scans every entry.
     */
    private Map<Timer, DbSchema.StrategyRow> timerMap = new HashMap<>();
    /**
     * Shared with ClientDeathRecipient, whose constructor adds to it and whose binderDied removes
     * from it.
     */
    static List<IBinder> binderList = new ArrayList<>();

    private BeatManager() {
    }

    public static BeatManager getInstance() {
        if (instance == null) {
            instance = new BeatManager();
        }
        return instance;
    }

    public synchronized void registerBeat(final IBinder binder, String key, final int strategy, final int maxAge,
            final int priority, final long timestamp, final String data)
            throws RemoteException {
        // The recipient's constructor adds the binder to binderList, so each client binder is
        // linked to death only once.
        if (!binderList.contains(binder)) {
            binder.linkToDeath(new ClientDeathRecipient(binder), 0);
        }
        boolean isBeatExist = false;
        for (Timer timer : timerMap.keySet()) {
            DbSchema.StrategyRow strategyBean = timerMap.get(timer);
            // Binders are compared by reference; a beat is identified by its binder plus the event
            // key.
            if (strategyBean.binder == binder) {
                if (strategyBean.eventId.equals(key)) {
                    // A zero period means stop: the matching beat is cancelled, and no new one is
                    // started because the check after the loop also needs a non-zero timestamp.
                    if (timestamp == 0) {
                        timer.cancel();
                        timerMap.remove(timer);
                        // Iteration has to stop right after removing from the map, since advancing
                        // the HashMap key iterator after that change would throw
                        // ConcurrentModificationException.
                        break;
                    } else {
                        // Same period and payload: the running timer is left untouched.
                        if (strategyBean.timestamp == timestamp && strategyBean.data.equals(data)) {
                            isBeatExist = true;
                        } else {
                            timer.cancel();
                            timerMap.remove(timer);
                            // The existing row object is updated and reused for the new timer.
                            strategyBean.timestamp = timestamp;
                            strategyBean.data = data;
                            timer = new Timer();
                            // Delay 0 with a fixed-delay period of timestamp ms, e.g. 30000 sends
                            // once immediately and then about every 30 s.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Log.v("BeatBiManager", "old beat BI send to server begin");
                                    StrategyDispatcher.dispatch(strategyBean.eventId, strategyBean.schedule,
                                            strategyBean.maxCount, strategyBean.priority, data);
                                }
                            }, 0, timestamp);
                            timerMap.put(timer, strategyBean);
                            isBeatExist = true;
                            // the map was modified, so iteration must stop here
                            break;
                        }
                    }
                }
            }
        }
        // Reached for a binder and key with no matching timer; each new Timer runs its task on its
        // own background thread.
        if (!isBeatExist && timestamp != 0) {
            final DbSchema.StrategyRow strategyBean = new DbSchema.StrategyRow(key, data, timestamp, strategy, maxAge,
                    false, priority, binder);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.v("BeatBiManager", "new beat BI send to server begin");
                    StrategyDispatcher.dispatch(strategyBean.eventId, strategyBean.schedule,
                            strategyBean.maxCount, strategyBean.priority, strategyBean.data);
                }
            }, 0, timestamp);
            timerMap.put(timer, strategyBean);
        }
    }

    /**
     * Stops every beat of one client. Timers are collected during the scan and removed afterwards,
     * so the key set is not changed while it is being iterated.
     */
    public void cancelBeat(IBinder binder) {
        boolean isBeatExist = false;
        List<Timer> willRemoveTimers = new ArrayList<>();
        for (Timer timer : timerMap.keySet()) {
            DbSchema.StrategyRow strategyBean = timerMap.get(timer);
            if (strategyBean.binder == binder) {
                isBeatExist = true;
                timer.cancel();
                willRemoveTimers.add(timer);
            }
        }
        if (isBeatExist && !willRemoveTimers.isEmpty()) {
            timerMap.keySet().removeAll(willRemoveTimers);
        }
    }

    class ClientDeathRecipient implements IBinder.DeathRecipient {

        private IBinder binder;

        public ClientDeathRecipient(IBinder binder) {
            if (!binderList.contains(binder)) {
                binderList.add(binder);
            }
            this.binder = binder;
        }

        @Override
        public void binderDied() {
            // Stops this client's timers before dropping the binder from binderList and unlinking,
            // so a later registerBeat with a new binder links afresh.
            BeatManager.getInstance().cancelBeat(binder);
            Log.v("BeatBiManager", "binders size: " + binderList.size() + " client binder died....");
            binderList.remove(binder);
            binder.unlinkToDeath(this, 0);
        }
    }

}
