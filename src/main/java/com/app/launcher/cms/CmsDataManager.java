/*
 * Keeps one static, process-wide list of CmsDataListener instances and calls each of them with
 * every dispatched item.
 */
package com.app.launcher.cms;

import com.app.launcher.cms.item.CmsItem;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands CMS item events (poster focus and click) to the registered listeners.
 */
public class CmsDataManager {

    public interface CmsDataListener {
        void onCmsDataReceived(CmsItem item);
    }

    /**
     * The copy-on-write list lets dispatch iterate while listeners register or unregister, even
     * from inside a callback, without a ConcurrentModificationException; the loop sees the list as
     * it stood when it began.
     */
    private static final CopyOnWriteArrayList<CmsDataListener> listeners = new CopyOnWriteArrayList<>();

    public static void registerListener(CmsDataListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterListener(CmsDataListener listener) {
        listeners.remove(listener);
    }

    public static void dispatch(CmsItem item) {
        for (CmsDataListener listener : listeners) {
            listener.onCmsDataReceived(item);
        }
    }
}
