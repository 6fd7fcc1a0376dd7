/*
 * Performs the ResolverFilter operations on a table of ExtendRow entries that pairs an extendKey
 * with a json string. insert adds a row, update replaces the json of rows with a matching key, and
 * delete and query take a LogQuery whose isDeleteByIds or isQueryRecords flag picks the action and
 * whose value holds the key. Database errors are caught and then logged or ignored. A query
 * returns a list of rows, or null when its flag is not set.
 */
package com.bi.server.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.lib.tc.storage.provider.ResolverFilter;

import java.util.ArrayList;
import java.util.List;

public class ExtendTable implements ResolverFilter{

    private static final String TAG = "ExtendTable";
    public ExtendTable() {

    }

    @Override
    public boolean insert(SQLiteOpenHelper database, String tableName, Object values) {
        if (values != null) {
            // values must be an ExtendRow; the cast sits outside the try, so another type throws
            // ClassCastException to the caller.
            DbSchema.ExtendRow extendRow = (DbSchema.ExtendRow) values;

            try {
                SQLiteDatabase db = database.getReadableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("extendKey", extendRow.key);
                // Only extendKey and json are written; the id column is not set here.
                contentValues.put("json", extendRow.json);

                db.insert(tableName, null, contentValues);
                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }

    @Override
    public boolean update(SQLiteOpenHelper database, String tableName, Object values) {
        if (values != null) {
            DbSchema.ExtendRow extendRow = (DbSchema.ExtendRow) values;

            try {
                SQLiteDatabase db = database.getReadableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("json", extendRow.json);

                // Every row whose extendKey equals the row's key receives the new json; true is
                // returned when no exception occurs, even if no row matched.
                db.update(tableName, contentValues,
                        "extendKey = ?",
                        new String[]{extendRow.key});
                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }

    @Override
    public boolean delete(SQLiteOpenHelper database, String tableName, Object mode) {
        if (mode != null && mode instanceof LogQuery) {
            LogQuery query = (LogQuery) mode;
            // Only isDeleteByIds is handled, and its value is treated as a single key string, not
            // as an id list.
            if (query.isDeleteByIds) {
                deleteExtends(database, tableName, query.value);
            }
        }
        return false;
    }

    /**
     * 按extendKey删除记录，key为空时清空整张表
     */
    private void deleteExtends(SQLiteOpenHelper database, String tableName, Object value) {
        try {
            SQLiteDatabase db = database.getReadableDatabase();

            // A key such as "theme" removes only the rows stored under it; a non-String value
            // throws ClassCastException, which the catch below logs.
            if (value == null || TextUtils.isEmpty((String) value)) {
                db.delete(tableName, null, null);
            } else {

                db.delete(tableName,
                        "extendKey = ?", new String[]{(String)value});
            }
        } catch (Exception e) {
            Log.d(TAG, "删除扩展数目错误： " + e.getMessage());
        }
    }

    @Override
    public Object query(SQLiteOpenHelper database, String tableName, Object mode) {
        if (mode != null && mode instanceof LogQuery) {
            LogQuery query = (LogQuery) mode;
            // Any other flag, or a mode that is not a LogQuery, gives null rather than an empty
            // list.
            if (query.isQueryRecords) {
                return queryExtends(database, tableName, query.value);
            }
        }
        return null;
    }

    private Object queryExtends(SQLiteOpenHelper database, String tableName, Object value) {
        List<DbSchema.ExtendRow> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = database.getReadableDatabase();

            // Only null reads the whole table; an empty string is bound as a key and matches only
            // rows whose extendKey is empty, unlike deleteExtends, which clears the table for "".
            if (value == null) {
                cursor = db.query(tableName, new String[]{
                                "id",
                                "extendKey",
                                "json"
                        },
                        null, null,
                        null, null, null);
            } else {
                String key = (String) value;

                cursor = db.query(tableName, new String[]{
                                "id",
                                "extendKey",
                                "json"
                        },
                        "extendKey = ?",
                        new String[]{key}, null, null, null);
            }

            while (cursor.moveToNext()) {
                // id is read but not passed on, because ExtendRow is built from the key and json
                // alone.
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String extendKey = cursor.getString(cursor.getColumnIndex("extendKey"));
                String json = cursor.getString(cursor.getColumnIndex("json"));
                DbSchema.ExtendRow row = new DbSchema.ExtendRow(extendKey, json);
                result.add(row);
            }
        } catch (Exception e) {
            Log.d(TAG, "查询BI错误： " + e.getMessage());
        } finally {
            // The cursor is closed in finally, so it is released even when reading a row throws.
            if (cursor != null) cursor.close();
        }

        return result;
    }
}
