/*
 * Caches results in an SQLite table keyed by request url: save writes or replaces the row of a
 * url, query reads it back as a BaseCacheEntry, and load turns that entry into one synchronous
 * callback. A null database is accepted throughout: save returns false and every load reports
 * failure with an empty entry. Errors are logged and reported through return values or the entry's
 * error, never thrown.
 */
package com.tencent.ads.common.dataservice.cache.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.adcore.utility.AdLog;
import com.tencent.ads.common.dataservice.DataCallback;
import com.tencent.ads.common.dataservice.DataRequest;
import com.tencent.ads.common.dataservice.cache.CacheResponse;
import com.tencent.ads.common.dataservice.cache.DataCache;

/**
 * 数据库缓存: one table, one row per request url (time, extra text, bytes).
 */
public class SqliteCache implements DataCache {
    private static final String TAG = "SqliteCache";
    private final SQLiteDatabase database;
    private final String table;

    public SqliteCache(SQLiteDatabase database, String table) {
        this.database = database;
        this.table = table;
        if (database != null) {
            try {
                // k is the primary key, so the replace in save overwrites the earlier row of the
                // same url instead of adding a second one; a failed create is only logged, and
                // later saves and queries then fail and are reported as usual.
                database.execSQL("CREATE TABLE IF NOT EXISTS " + table
                        + " (k TEXT PRIMARY KEY, t INTEGER, e TEXT, v BLOB)");
            } catch (Exception e) {
                AdLog.error(TAG, "create table " + table + " failed", e);
            }
        }
    }

    @Override
    public boolean save(DataRequest request, Object requestResultData, String content, long responseTime) {
        // Only byte arrays are stored, into the BLOB column; a String or null result returns false
        // without touching the table.
        if (database == null || !(requestResultData instanceof byte[])) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("k", request.getUrl());
        values.put("t", responseTime);
        values.put("e", content);
        values.put("v", (byte[]) requestResultData);
        try {
            // replace returns -1 when the row could not be written, which becomes false.
            return database.replace(table, null, values) != -1;
        } catch (Exception e) {
            AdLog.error(TAG, "save failed", e);
            return false;
        }
    }

    /** The stored entry of the request; an entry without result when there is none. */
    public CacheResponse query(DataRequest request) {
        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.query(table, new String[] {"t", "e", "v"}, "k=?",
                        new String[] {request.getUrl()}, null, null, null);
                if (cursor.moveToFirst()) {
                    // Columns come back in the order t, e, v, so index 0 is the time, 2 the bytes
                    // and 1 the extra text, which matches the entry's (time, data, extra) order.
                    return new BaseCacheEntry(cursor.getLong(0), cursor.getBlob(2), cursor.getString(1), null);
                }
            } catch (Exception e) {
                AdLog.error(TAG, "query failed", e);
                // A failed query gives an entry with time 0 and the exception as its error.
                return new BaseCacheEntry(0, null, null, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached with no database or no matching row: time 0, no bytes, no error.
        return new BaseCacheEntry(0, null, null, null);
    }

    @Override
    public void load(DataRequest request, DataCallback<DataRequest, CacheResponse> callback) {
        load(request, callback, false);
    }

    @Override
    public void load(DataRequest request, DataCallback<DataRequest, CacheResponse> callback, boolean expire) {
        CacheResponse response = query(request);
        // Success needs both no error and bytes. An empty entry goes to onRequestFailed with a
        // null error, so a miss is told apart from a query failure by error(); onRequestStart is
        // never called here.
        if (response.error() == null && response.result() != null) {
            callback.onRequestFinish(request, response);
        } else {
            callback.onRequestFailed(request, response);
        }
    }
}
