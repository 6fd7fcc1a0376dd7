/*
 * Keeps entries in access order and, after each put, evicts the least recently used ones until the
 * summed sizeOf fits within maxSize. Subclasses override sizeOf to weigh entries; by default each
 * counts 1.
 */
package com.tencent.qqlive.mediaplayer.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Least-recently-used cache bounded by the summed sizeOf of its entries, for systems without
 * android.util.LruCache.
 */
public class SizedLruCache<K, V> {
    /**
     * The true third argument orders the map by access, so get and put move a key to the end and
     * iteration starts at the eldest.
     */
    private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(16, 0.75f, true);
    private final int maxSize;
    private int size;

    public SizedLruCache(int maxSize) {
        this.maxSize = maxSize;
    }

    protected int sizeOf(K key, V value) {
        return 1;
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        V previous = map.put(key, value);
        size += sizeOf(key, value);
        if (previous != null) {
            size -= sizeOf(key, previous);
        }
        Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<K, V> eldest = it.next();
            // Stops before evicting the entry just put, which is last in access order. Example:
            // maxSize 3, four entries of size 1: the fourth put removes only the eldest, leaving
            // size 3.
            if (eldest.getKey() == key) {
                break;
            }
            size -= sizeOf(eldest.getKey(), eldest.getValue());
            it.remove();
        }
        return previous;
    }
}
