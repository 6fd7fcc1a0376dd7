/*
 * A per-table handler contract. DatabaseHelper passes itself as helper, so a handler can call
 * getWritableDatabase on it to reach the database that owns the table.
 */
package com.lib.tc.storage.provider;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * The handler bound to one table of a database: DatabaseHelper calls insert, update, delete and
 * query with the record. An operation that a handler does not override does nothing and gives
 * false (null for query).
 */
public interface ResolverFilter {
    default boolean insert(SQLiteOpenHelper helper, String table, Object value) {
        return false;
    }

    default boolean update(SQLiteOpenHelper helper, String table, Object value) {
        return false;
    }

    default boolean delete(SQLiteOpenHelper helper, String table, Object value) {
        return false;
    }

    default Object query(SQLiteOpenHelper helper, String table, Object value) {
        return null;
    }
}
