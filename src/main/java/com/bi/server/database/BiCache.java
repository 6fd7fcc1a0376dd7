/*
 * Groups StrategyRow entries by key in memory behind one lazily created shared instance; add
 * appends to a key's list and creates the list on first use, and the other methods read or drop
 * those lists.
 */
package com.bi.server.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按key在内存中缓存StrategyRow列表
 */
public class BiCache {
    private static BiCache mInstance;
    private Map<String, List<DbSchema.StrategyRow>> cache = new HashMap<>();

    private BiCache() {

    }

    /**
     * 对BiCache进行单例机制
     *
     * @return BiCache
     */
    public static BiCache getInstance() {
        // The instance is built on the first call and the same one is returned afterwards.
        if (mInstance == null) {
            mInstance = new BiCache();
        }
        return mInstance;
    }

    public void add(String key, String name) {
        DbSchema.StrategyRow row = new DbSchema.StrategyRow(key, name);
        // Two adds with the same key give one list holding both rows, in call order.
        if (cache.containsKey(key)) {
            cache.get(key).add(row);
        } else {
            List<DbSchema.StrategyRow> list = new ArrayList<>();
            list.add(row);
            cache.put(key, list);
        }
    }

    public List<DbSchema.StrategyRow> getList(String key) {
        // Hands back the stored list itself, not a copy; an unknown key yields null here but 0
        // from count.
        if (cache.containsKey(key)) return cache.get(key);
        return null;
    }

    public int count(String key) {
        if (cache.containsKey(key)) return cache.get(key).size();
        return 0;
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public void clear() {
        cache.clear();
    }
}
