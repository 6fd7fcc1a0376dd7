package com.lib.tc.storage.provider;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * The handler bound to one table of a database: DatabaseHelper calls insert, update, delete and
 * query with the record. Handlers name these operations differently; each name passes on to the
 * next one of its operation, so the one a handler overrides is the one that runs.
 */
public interface ResolverFilter {
    default boolean insert(SQLiteOpenHelper helper, String table, Object value) {
        return add(helper, table, value);
    }

    default boolean add(SQLiteOpenHelper helper, String table, Object value) {
        return addAccount(helper, table, value);
    }

    default boolean addAccount(SQLiteOpenHelper helper, String table, Object value) {
        return addItem(helper, table, value);
    }

    default boolean addItem(SQLiteOpenHelper helper, String table, Object value) {
        return onAdd(helper, table, value);
    }

    default boolean onAdd(SQLiteOpenHelper helper, String table, Object value) {
        return onAddItem(helper, table, value);
    }

    default boolean onAddItem(SQLiteOpenHelper helper, String table, Object value) {
        return save(helper, table, value);
    }

    default boolean save(SQLiteOpenHelper helper, String table, Object value) {
        return false;
    }

    default boolean update(SQLiteOpenHelper helper, String table, Object value) {
        return update2(helper, table, value);
    }

    default boolean update2(SQLiteOpenHelper helper, String table, Object value) {
        return update3(helper, table, value);
    }

    default boolean update3(SQLiteOpenHelper helper, String table, Object value) {
        return updateAccount(helper, table, value);
    }

    default boolean updateAccount(SQLiteOpenHelper helper, String table, Object value) {
        return updateItem(helper, table, value);
    }

    default boolean updateItem(SQLiteOpenHelper helper, String table, Object value) {
        return onUpdate(helper, table, value);
    }

    default boolean onUpdate(SQLiteOpenHelper helper, String table, Object value) {
        return onUpdateItem(helper, table, value);
    }

    default boolean onUpdateItem(SQLiteOpenHelper helper, String table, Object value) {
        return false;
    }

    default boolean delete(SQLiteOpenHelper helper, String table, Object value) {
        return delete2(helper, table, value);
    }

    default boolean delete2(SQLiteOpenHelper helper, String table, Object value) {
        return delete3(helper, table, value);
    }

    default boolean delete3(SQLiteOpenHelper helper, String table, Object value) {
        return executeDelete(helper, table, value);
    }

    default boolean executeDelete(SQLiteOpenHelper helper, String table, Object value) {
        return onDelete(helper, table, value);
    }

    default boolean onDelete(SQLiteOpenHelper helper, String table, Object value) {
        return onDeleteItem(helper, table, value);
    }

    default boolean onDeleteItem(SQLiteOpenHelper helper, String table, Object value) {
        return modifyItem(helper, table, value);
    }

    /** The delete of the handlers whose operations are addItem, updateItem, modifyItem, queryItem. */
    default boolean modifyItem(SQLiteOpenHelper helper, String table, Object value) {
        return false;
    }

    default Object query(SQLiteOpenHelper helper, String table, Object value) {
        return query2(helper, table, value);
    }

    default Object query2(SQLiteOpenHelper helper, String table, Object value) {
        return query3(helper, table, value);
    }

    default Object query3(SQLiteOpenHelper helper, String table, Object value) {
        return executeQuery(helper, table, value);
    }

    default Object executeQuery(SQLiteOpenHelper helper, String table, Object value) {
        return queryItem(helper, table, value);
    }

    default Object queryItem(SQLiteOpenHelper helper, String table, Object value) {
        return onQuery(helper, table, value);
    }

    default Object onQuery(SQLiteOpenHelper helper, String table, Object value) {
        return onQueryItem(helper, table, value);
    }

    default Object onQueryItem(SQLiteOpenHelper helper, String table, Object value) {
        return null;
    }
}
