/*
 * Keeps one process-wide list of running events behind a single lock. AsyncWork registers itself
 * when it starts and unregisters when it ends, and cancelling code walks the snapshot that
 * getEvents returns.
 */
package com.lib.trans.event;

import java.util.ArrayList;
import java.util.List;

/**
 * The linked events that are running now.
 */
public class PendingEventRegistry {
    private static final PendingEventRegistry INSTANCE = new PendingEventRegistry();
    private final List<PendingEvent> events = new ArrayList<>();

    public static PendingEventRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(PendingEvent event) {
        events.add(event);
    }

    public synchronized void unregister(PendingEvent event) {
        events.remove(event);
    }

    /** A copy, so callers may cancel while others register. */
    public synchronized List<PendingEvent> getEvents() {
        return new ArrayList<>(events);
    }
}
