/*
 * A contract made only of defaults: a method that is not overridden does nothing and returns false
 * or null. getWithDefault builds on get, so a backend that overrides only get also gets defaults.
 * A stored null cannot be told apart from a missing key.
 */
package com.lib.storage;

/**
 * One kind of storage that StorageManager hands out: key-value access for the memory, preference
 * and file stores; the database stores answer through their own record methods and keep these
 * defaults.
 */
public interface StorageBackend {
    default boolean save(String key, Object value) {
        return false;
    }

    default Object get(String key) {
        return null;
    }

    default Object getWithDefault(String key, Object defValue) {
        Object value = get(key);
        return value != null ? value : defValue;
    }

    default boolean delete(String key) {
        return false;
    }

    default boolean clean() {
        return false;
    }

    /** Whether a handler is bound to the table of the database. */
    default boolean isBound(String database, String table) {
        return hasResolver(database, table);
    }

    default boolean hasResolver(String database, String table) {
        return false;
    }
}
