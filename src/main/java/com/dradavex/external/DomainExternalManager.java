/*
 * Process-wide listener registry with no way to remove a listener; each listener hears every
 * update and every network check.
 */
package com.dradavex.external;

import com.dradavex.listener.IDomainUpdateListener;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners outside the domain module that DomainServer reports to.
 */
public class DomainExternalManager {
    private static final DomainExternalManager INSTANCE = new DomainExternalManager();
    /**
     * Copy-on-write, so a detection thread that is notifying iterates a fixed set even while
     * another thread registers.
     */
    private final CopyOnWriteArrayList<IDomainUpdateListener> listeners = new CopyOnWriteArrayList<>();

    public static DomainExternalManager getInstance() {
        return INSTANCE;
    }

    public void registExternalListener(IDomainUpdateListener listener) {
        // Duplicates are judged by equals, and null is ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyDomainUpdate(HashMap<String, List<String>> originalDomains, HashMap<String, List<String>> domains) {
        for (IDomainUpdateListener listener : listeners) {
            // Listeners are called in registration order with the same two maps; a listener that
            // throws stops the rest.
            listener.onDomainUpdate(originalDomains, domains);
        }
    }

    /** False as soon as one listener says the network is down. */
    public boolean isNetWorkOn() {
        for (IDomainUpdateListener listener : listeners) {
            if (!listener.isNetWorkOn()) {
                return false;
            }
        }
        // With no listeners the network counts as on.
        return true;
    }
}
