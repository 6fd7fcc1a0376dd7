/*
 * Stores and reads key/JSON pairs in whatever SQLite table the open helper and table name it is
 * handed point to. insert and update take a DbSchema.ConfigRow and write its key and json into the
 * configKey and json columns. delete and query take a LogQuery and act only when its isDelete or
 * isQuery flag is set, using its key to pick rows.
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

public class ConfigTableHandler implements ResolverFilter {

    static final String TABLE_NAME = "BIConfigTable";

    public ConfigTableHandler() {

    }

    @Override
    public boolean insert(SQLiteOpenHelper sqLiteOpenHelper, String tableName, Object values) {
        // A null row is refused with false; any other object is cast to ConfigRow before the try,
        // so a wrong type throws ClassCastException to the caller rather than returning false.
        if (values == null) {
            return false;
        }
        boolean successful = false;
        DbSchema.ConfigRow config = (DbSchema.ConfigRow) values;
        try {
            SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(DbSchema.COL_CONFIG_KEY,config.key);
            contentValues.put(DbSchema.CONFIG_COL_JSON, config.json);
            db.insert(tableName, null, contentValues);
            successful = true;
        } catch (Exception e) {

        }
        return successful;
    }

    @Override
    public boolean update(SQLiteOpenHelper sqLiteOpenHelper, String tableName, Object values) {
        if (values == null) {
            return false;
        }
        boolean successful = false;
        DbSchema.ConfigRow config = (DbSchema.ConfigRow) values;
        try {
            SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            // Only the json column is rewritten, on rows whose configKey equals config.key; the
            // key is the match condition, not a new value.
            contentValues.put(DbSchema.CONFIG_COL_JSON, config.json);
            String where = DbSchema.COL_CONFIG_KEY + " = ?";
            db.update(tableName, contentValues, where, new String[]{config.key});
            // true means no exception occurred, not that a row matched; a key with no stored row
            // changes nothing and still yields true.
            successful = true;
        } catch (Exception e) {

        }
        return successful;
    }

    @Override
    public boolean delete(SQLiteOpenHelper sqLiteOpenHelper, String tableName, Object values) {
        // Anything other than a LogQuery is ignored, and the result is false on every path,
        // including after rows are removed.
        if (values == null || !(values instanceof LogQuery)) {
            return false;
        }

        LogQuery query = (LogQuery) values;
        if (query.isDelete) {
            deleteRows(sqLiteOpenHelper, tableName, query.key);
        }
        return false;
    }

    private void deleteRows(SQLiteOpenHelper sqLiteOpenHelper, String tableName, Object values) {
        try {
            SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
            // A null or empty key clears the whole table; a non-String key fails the cast, and the
            // exception is caught and logged.
            if (values == null || TextUtils.isEmpty((String)values)) {
                db.delete(tableName, null, null);
            } else {
                String key = (String) values;
                String where = DbSchema.COL_CONFIG_KEY + " = ?";
                db.delete(tableName, where, new String[]{key});
            }


        } catch (Exception e) {
            Log.d("BIConfigTable", "删除扩展数目错误： " + e.getMessage());
        }
    }

    @Override
    public Object query(SQLiteOpenHelper sqLiteOpenHelper, String tableName, Object query) {

        // Returns null for a non-LogQuery or a LogQuery without isQuery set, and a list otherwise,
        // so callers must handle both.
        if (query != null && (query instanceof LogQuery)) {
            LogQuery logQuery = (LogQuery) query;
            if (logQuery.isQuery) {
                return queryRows(sqLiteOpenHelper, tableName,logQuery.key);
            }
        }

        return null;
    }


    private Object queryRows(SQLiteOpenHelper sqLiteOpenHelper, String tableName, Object key) {
        List<DbSchema.ConfigRow> rows = new ArrayList<DbSchema.ConfigRow>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
            // A null key reads every row; otherwise only rows whose configKey equals the key, so a
            // key stored twice yields both rows.
            if (key == null) {
                cursor = db.query(tableName, new String[]{DbSchema.COL_ID,
                                DbSchema.COL_CONFIG_KEY,
                                DbSchema.CONFIG_COL_JSON},
                        null, null, null, null, null);
            } else {
                String configKey = (String) key;
                String where = DbSchema.COL_CONFIG_KEY + " = ?";
                cursor = db.query(tableName,
                        new String[]{DbSchema.COL_ID,
                                DbSchema.COL_CONFIG_KEY,
                                DbSchema.CONFIG_COL_JSON},
                        where,
                        new String[]{configKey},
                        null, null, null);
            }
            //result set
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(DbSchema.COL_ID));
                String configKey = cursor.getString(cursor.getColumnIndex(DbSchema.COL_CONFIG_KEY));
                String configJson = cursor.getString(cursor.getColumnIndex(DbSchema.CONFIG_COL_JSON));
                //collect the config row
                rows.add(new DbSchema.ConfigRow(configKey,configJson));
            }

        } catch (Exception e) {
            Log.d("BIConfigTable", "查询BI错误： " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // On a query error the rows collected before the failure are returned, and an empty list
        // when nothing matched.
        return rows;
    }

}
