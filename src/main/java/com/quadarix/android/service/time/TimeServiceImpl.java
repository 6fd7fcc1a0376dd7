/*
 * Supplies a clock corrected by network time and forwards a once-a-minute tick to listeners. A
 * broadcast receiver asks for a network sync whenever the system date, time or time zone changes,
 * and passes each system tick on to the registered listeners. The sync callback reads the stored
 * server time and keeps its difference from the local clock, which getCurrentTime adds to every
 * reading. Until a sync succeeds, the service's own tick listener requests another one each
 * minute.
 */
package com.quadarix.android.service.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;

import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.service.TimeService;
import com.lib.timesync.TimeSyncRequester;
import com.lib.trans.event.EventParams;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TimeServiceImpl implements TimeService {

    /**
     * Listeners are held weakly, so registering does not keep them alive; notifyTick drops entries
     * whose listener was collected.
     */
    private List<WeakReference<TimeService.TickListener>> listeners = new LinkedList<>();

    // Difference between the network time and the local clock
    private long offsetMillis = 0;

    /**
     * Cleared at the start of each sync request and set only after the server time is parsed and
     * applied; the tick listener retries while it is false.
     */
    private boolean synced = false;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                requestSync();
            } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                requestSync();
            } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                requestSync();
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                notifyTick();
            }

        }
    };

    public TimeServiceImpl(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, as
        // here.
        context.registerReceiver(timeChangeReceiver, intentFilter);

        // The listener is a field of this object, so its weak reference stays valid as long as the
        // service itself.
        addListener(tickListener);
    }

    @Override
    public void addListener(TimeService.TickListener listener) {
        listeners.add(new WeakReference<TimeService.TickListener>(listener));
    }

    @Override
    public long getCurrentTime() {
        // e.g. a local clock of 12:00:00 with offsetMillis 5000 reads as 12:00:05.
        return offsetMillis + System.currentTimeMillis();
    }

    private void notifyTick() {
        Iterator<WeakReference<TimeService.TickListener>> itor = listeners.iterator();
        while (itor.hasNext()) {
            TimeService.TickListener listener = itor.next().get();
            if (null == listener) {
                itor.remove();
            } else {
                listener.onTick();
            }
        }
    }

    private void applyNetTime(long net) {
        long currentTimeMillis = System.currentTimeMillis();
        // The offset is network minus local at the moment of applying: net 12:00:05 against local
        // 12:00:00 gives 5000 ms.
        offsetMillis = net - currentTimeMillis;
        Logger.getLogger().log("TimeServiceImpl", "net time: " + DateFormat.format("yyyy-MM-dd kk:mm:ss", net));
        Logger.getLogger().log("TimeServiceImpl", "local time: " + DateFormat.format("yyyy-MM-dd kk:mm:ss", currentTimeMillis));
        Logger.getLogger().log("TimeServiceImpl", "delta millis: " + offsetMillis);
    }

    private void requestSync() {
        synced = false;
        TimeSyncRequester.requestTimeSync("", syncCallback);
    }


    private EventParams.Feedback syncCallback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int code, String message, boolean success, T data) {
            if (success) {
                try {
                    // A missing or malformed stored value throws, is caught, and leaves synced
                    // false, so the next tick retries.
                    String syncTime = (String) CoreInitializer.getStorageManager().getMemoryData("time_sync_date");
                    Date date = dateFormat.parse(syncTime);
                    applyNetTime(date.getTime());
                    synced = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    private TimeService.TickListener tickListener = new TimeService.TickListener() {
        @Override
        public void onTick() {
            if (!synced) {
                requestSync();
            }
        }
    };
}
