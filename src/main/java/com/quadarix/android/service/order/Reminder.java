/*
 * Base for a group of reservations sharing one start time. It always holds at least the first
 * item, orders groups by that start time, and supplies the network-corrected timestamp text used
 * in stored messages.
 */
package com.quadarix.android.service.order;

import android.support.annotation.NonNull;
import android.text.format.DateFormat;

import com.lib.service.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class Reminder<Item> implements Comparable {
    long startTime;
    List<Item> items;

    Reminder(long startTime, Item firstItem) {
        this.startTime = startTime;
        this.items = new ArrayList<>();
        items.add(firstItem);
    }

    void addItem(Item item) {
        items.add(item);
    }

    abstract void report();

    abstract void notifyUser();

    /**
     * 按照开始时间排序，<br/>
     * 开始时间相同，不进行升降序排列
     */
    @Override
    public int compareTo(@NonNull Object o) {
        return compareByTime((Reminder) o);
    }

    public int compareByTime(@NonNull Reminder o) {
        long dValues = startTime - o.startTime;
        // Returns the sign of the difference instead of casting the long to int, which could
        // overflow when times are far apart.
        return dValues < 0 ? -1 : ((0 < dValues) ? 1 : 0);
    }

    String currentTimeText() {
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", Logger.getTimeService().getCurrentTime()).toString();
    }
}
