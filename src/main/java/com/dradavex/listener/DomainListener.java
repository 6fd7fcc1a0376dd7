/*
 * Logs each update and forwards both maps to a wrapped app listener, which may be null.
 */
package com.dradavex.listener;

import android.content.Context;

import com.dradavex.util.DomainLog;

import java.util.HashMap;
import java.util.List;

/**
 * Hands DomainServer's updates to the app's listener.
 */
public class DomainListener implements IDomainUpdateListener {
    private final Context context;
    private final IDomainUpdateListener listener;

    public DomainListener(Context context, IDomainUpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onDomainUpdate(HashMap<String, List<String>> originalDomains, HashMap<String, List<String>> domains) {
        // Logs only the new map, not the one from before the change.
        DomainLog.d("DomainListener", "domains updated: " + domains);
        if (listener != null) {
            listener.onDomainUpdate(originalDomains, domains);
        }
    }

    @Override
    public boolean isNetWorkOn() {
        // With no wrapped listener, detection is never held back for the network.
        return listener == null || listener.isNetWorkOn();
    }
}
