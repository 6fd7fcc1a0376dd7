/*
 * One shared list of activities; add and remove are synchronized on the instance so calls from
 * different threads don't corrupt it. The list holds strong references, so each add needs a
 * matching remove.
 */
package com.lib.core.acti;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive, in the order they were created.
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    /**
     * Duplicates are kept, and remove drops only the first match.
     */
    public synchronized void add(Activity activity) {
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }
}
