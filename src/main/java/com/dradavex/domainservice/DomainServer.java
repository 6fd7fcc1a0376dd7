/*
 * Singleton holding, per key, an ordered list of candidate domains whose head is the one handed
 * out. Lists come from params at init, may be replaced by the updater, and are reordered by
 * detection. Detection runs on a scheduled single thread for all keys, or on DomainExecutor for
 * one key after a failed request. A run that finds a working domain saves it, and a run that
 * changes lists sends before and after copies to DomainExternalManager. The params' protect
 * intervals throttle repeats.
 */
package com.dradavex.domainservice;

import android.content.Context;

import com.dradavex.define.DomainDefault;
import com.dradavex.domainservice.IPC.IDetector;
import com.dradavex.domainservice.IPC.IDomainUpdater;
import com.dradavex.external.DomainExternalManager;
import com.dradavex.thread.DomainExecutor;
import com.dradavex.util.DomainLog;
import com.dradavex.util.DomainUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the candidate domains of each key in the main process, detects which one works (the
 * working one first in its list), saves it for the other processes (DomainUtil.saveDomain) and
 * tells DomainExternalManager's listeners when a key's domains change. Null until DomainService
 * has called init.
 */
public class DomainServer {
    private static final String TAG = "DomainServer";
    /**
     * Each init call replaces the instance with a server rebuilt from the given params.
     */
    private static volatile DomainServer instance;

    private final AbsServerParams params;
    private final Context context;
    /**
     * Stored lists are never changed in place; every update puts a new list, so readers see either
     * the old order or the new one.
     */
    private final Map<String, List<String>> domains = new ConcurrentHashMap<>();
    /**
     * Time of the last request-triggered detection per key, recorded before that detection runs.
     */
    private final Map<String, Long> lastManualDetect = new ConcurrentHashMap<>();
    private long lastAutoDetect = -1;
    private ScheduledExecutorService autoDetector;

    public static synchronized void init(AbsServerParams params) {
        instance = new DomainServer(params);
    }

    public static DomainServer getInstance() {
        return instance;
    }

    private DomainServer(AbsServerParams params) {
        this.params = params;
        this.context = params.mContext;
        Map<String, List<String>> defaults = params.getDefaultDomainList();
        if (defaults != null) {
            for (Map.Entry<String, List<String>> entry : defaults.entrySet()) {
                List<String> list = new ArrayList<>(entry.getValue());
                Object saved = context == null ? null : DomainUtil.readDomain(context, entry.getKey());
                // A saved domain moves to the front, and one that is not among the defaults is
                // added as an extra candidate. Example: defaults [a, b] with saved b give [b, a];
                // saved c gives [c, a, b].
                if (saved instanceof String && !DomainUtil.checkDomain((String) saved)) {
                    list.remove(saved);
                    list.add(0, (String) saved);
                }
                domains.put(entry.getKey(), list);
            }
        }
    }

    /** The working (or first) domain of the key; the built-in default when the key has no list. */
    public String getDomain(String key) {
        List<String> list = key == null ? null : domains.get(key);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        // Also reached for a null key, an unknown key or an empty list.
        return DomainDefault.getDefaultDomain(key);
    }

    /**
     * After a request failed to reach the key's domain (state -200) the next candidate is given
     * and the key is detected again; otherwise the current domain.
     */
    public String getAndPostDomain(String key, String requestParams, int state) {
        if (state != -200) {
            return getDomain(key);
        }
        // Detection runs in the background, so the answer below comes from the list as it was, not
        // from this detection.
        detectDomainByUser(key);
        List<String> list = key == null ? null : domains.get(key);
        // Example: [a, b, c] gives b. A one-element list gives null, so DomainClient does not
        // resend.
        return list != null && list.size() > 1 ? list.get(1) : null;
    }

    /**
     * Schedules detection of every key, repeated each getAutoDetectActive and first after
     * getFirstAutoUpdate. A change of network (networkChanged) detects at once as well; runs closer
     * together than getProtectAutoActive are skipped.
     */
    public synchronized void startAutoDetect(boolean networkChanged) {
        Runnable detect = new Runnable() {
            @Override
            public void run() {
                detectAll();
            }
        };
        if (autoDetector == null) {
            autoDetector = Executors.newSingleThreadScheduledExecutor();
            // With a fixed delay, the next run is counted from the end of the previous one. With
            // DomainServerParams the first run comes after 10 s, then one every 2 h.
            autoDetector.scheduleWithFixedDelay(detect, networkChanged ? 0 : params.getFirstAutoUpdate(),
                    params.getAutoDetectActive(), TimeUnit.MILLISECONDS);
        } else if (networkChanged) {
            // The extra run still passes detectAll's throttle, so a network change soon after a
            // run does nothing.
            autoDetector.execute(detect);
        }
    }

    /** Detects one key at once, unless it was detected by request within getProtectManualActive. */
    public void detectDomainByUser(final String key) {
        if (key == null || !domains.containsKey(key)) {
            return;
        }
        long now = System.currentTimeMillis();
        Long last = lastManualDetect.get(key);
        if (last != null && DomainUtil.isInTime(last, now, params.getProtectManualActive())) {
            return;
        }
        // The time is stamped before detection, so even a detection that finds nothing blocks
        // repeats for the protect interval.
        lastManualDetect.put(key, now);
        DomainExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, List<String>> before = snapshot();
                if (detectKey(key)) {
                    DomainExternalManager.getInstance().notifyDomainUpdate(before, snapshot());
                }
            }
        });
    }

    private void detectAll() {
        long now = System.currentTimeMillis();
        // Example: with a 30 min protect interval, a run 10 min after the last one returns at
        // once. The network check asks every registered listener.
        if (DomainUtil.isInTime(lastAutoDetect, now, params.getProtectAutoActive())
                || !DomainExternalManager.getInstance().isNetWorkOn()) {
            return;
        }
        lastAutoDetect = now;
        HashMap<String, List<String>> before = snapshot();
        boolean changed = false;
        IDomainUpdater updater = params.getDomainUpdater();
        Map<String, List<String>> updated = updater == null ? null : updater.update();
        if (updated != null) {
            for (Map.Entry<String, List<String>> entry : updated.entrySet()) {
                // Lists from the updater replace ones that differ and add new keys; keys the
                // updater omits keep their lists.
                if (!entry.getValue().equals(domains.get(entry.getKey()))) {
                    domains.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                    changed = true;
                }
            }
        }
        for (String key : domains.keySet()) {
            // The non-short-circuit |= detects every key, even after an earlier one changed.
            changed |= detectKey(key);
        }
        if (changed) {
            DomainExternalManager.getInstance().notifyDomainUpdate(before, snapshot());
        }
    }

    /** Moves the first domain that works to the front of the key's list; true when that changed it. */
    private boolean detectKey(String key) {
        IDetector detector = params.getDomainDetector();
        List<String> list = domains.get(key);
        if (detector == null || list == null) {
            return false;
        }
        // Iterates a copy in list order, and each probe can block for the detector's timeout.
        for (String domain : new ArrayList<>(list)) {
            if (detector.detect(key, domain)) {
                DomainLog.d(TAG, "detected " + key + " -> " + domain);
                if (context != null) {
                    // The domain is saved even when it was already first, so the saved value
                    // tracks the latest working domain.
                    DomainUtil.saveDomain(context, domain, key);
                }
                if (!domain.equals(list.get(0))) {
                    List<String> reordered = new ArrayList<>(list);
                    reordered.remove(domain);
                    // Example: [a, b, c] with only b working becomes [b, a, c] and returns true.
                    reordered.add(0, domain);
                    domains.put(key, reordered);
                    return true;
                }
                return false;
            }
        }
        // With no working domain, the list and the saved value stay unchanged.
        DomainLog.d(TAG, "no working domain for " + key);
        return false;
    }

    private HashMap<String, List<String>> snapshot() {
        // A deep copy, so listeners can hold before and after maps that later detection will not
        // alter.
        HashMap<String, List<String>> copy = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : domains.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }
}
