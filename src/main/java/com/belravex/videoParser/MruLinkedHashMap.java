/*
 * A LinkedHashMap that caps its size by evicting the eldest entry after inserts. It relies on
 * LinkedHashMap calling removeEldestEntry after each put.
 */
package com.belravex.videoParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that drops its least recently used entry once it holds more than its maximum count.
 */
public class MruLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    /**
     * Integer.MAX_VALUE means no eviction until setMaxCount is called.
     */
    private int maxCount = Integer.MAX_VALUE;

    public MruLinkedHashMap(int initialCapacity, float loadFactor, boolean accessOrder) {
        // With accessOrder true the eldest is the least recently read or written entry; with false
        // it is the oldest insertion.
        super(initialCapacity, loadFactor, accessOrder);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // With maxCount 2, putting a third key evicts one entry; only one goes per insert, so
        // lowering maxCount does not shrink the map at once.
        return size() > maxCount;
    }
}
