/*
 * Performs the ResolverFilter operations on the bi table: insert writes one StrategyRow, while
 * delete and query take a LogQuery whose flags pick the action and whose value carries the
 * argument, such as an id list, a SQL tail or a url. Queries return a list of rows, a list of
 * distinct urls or a row count, and return null when no flag is set. Database errors are caught
 * and then logged or ignored, so callers get an empty list, zero or false instead of an exception.
 * update does no work and returns false.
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

/**
 * bi表操作
 */
public class BiTable implements ResolverFilter{

    private static final String TAG = "BITable";
    /**
     * %1$s is replaced by the table name through String.format, and the url filter is bound as a ?
     * parameter rather than pasted into the text.
     */
    private static final String COUNT_ALL_SQL = "SELECT COUNT(*) FROM %1$s";
    private static final String COUNT_BY_URL_SQL = "SELECT COUNT(*) FROM %1$s WHERE URL = ?";
    public BiTable() {

    }

    @Override
    public boolean insert(SQLiteOpenHelper helper, String tableName, Object values) {
        if (values != null) {
            // values must be a StrategyRow; the cast sits outside the try, so another type throws
            // ClassCastException to the caller.
            DbSchema.StrategyRow strategyRow = (DbSchema.StrategyRow) values;

            try {
                SQLiteDatabase db = helper.getReadableDatabase();
                ContentValues contentValues = new ContentValues();
                // Row fields go into columns with different names: eventId into url, schedule into
                // strategy, priority into apiVersion, maxCount into appender and data into json.
                // queryRecords reads them back from these same columns.
                contentValues.put("url", strategyRow.eventId);
                contentValues.put("strategy", strategyRow.schedule);
                contentValues.put("apiVersion", strategyRow.priority);
                contentValues.put("appender", strategyRow.maxCount);
                contentValues.put("json", strategyRow.data);

                // true is returned once this call completes without an exception; any exception is
                // dropped silently and the method falls through to false.
                db.insert(tableName, null, contentValues);
                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }

    @Override
    public boolean update(SQLiteOpenHelper helper, String tableName, Object values) {
        return false;
    }

    @Override
    public boolean delete(SQLiteOpenHelper helper, String tableName, Object params) {
        // isDeleteByIds is checked before isDeleteBySql, so it wins when both are set; with
        // neither set nothing is deleted, and the method still returns true.
        if (params != null && params instanceof LogQuery) {
            LogQuery query = (LogQuery) params;
            if (query.isDeleteByIds) {
                deleteByIds(helper, tableName, (List<String>) query.value);
            } else if (query.isDeleteBySql) {
                deleteBySql(helper, tableName, (String) query.value);
            }
        }

        return true;
    }

    /**
     * 按id列表删除记录，ids为null时清空整张表
     */
    private void deleteByIds(SQLiteOpenHelper helper, String tableName, List<String> ids) {
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            if (ids != null) {
                String[] arr = new String[ids.size()];
                String sql = "";
                // One placeholder is added per id, so ids ["3","7","9"] give the clause id
                // in(?,?,?) with arr binding the three ids in the same order.
                for (int i = 0; i < ids.size(); i++) {
                    String id = ids.get(i);
                    arr[i] = id;
                    if (i > 0) {
                        sql = sql + ',' + "?";
                    } else {
                        sql ="?";
                    }
                }
                db.delete(tableName, "id in(" + sql + ')', arr);
            } else {
                db.delete(tableName, null, null);
            }
        } catch (Exception e) {
            Log.d(TAG, "删除BI数目错误： " + e.getMessage());
        }
    }

    /**
     * 按id升序删除bi表中的记录，sql拼接在排序语句之后（如limit子句）
     */
    private void deleteBySql(SQLiteOpenHelper helper, String tableName, String sql) {
        try {
            SQLiteDatabase db = helper.getReadableDatabase();

            // sql is appended after the ordering, so a tail such as "limit 10" deletes the ten
            // rows with the lowest ids.
            String sqlSql = "delete from bi where id in ( select id from bi order by id asc " + sql + ")";
            db.execSQL(sqlSql);

        } catch (Exception e) {
            Log.d(TAG, "删除BI数目错误： " + e.getMessage());
        }
    }

    @Override
    public Object query(SQLiteOpenHelper helper, String tableName, Object params) {
        if (params != null && params instanceof LogQuery) {
            LogQuery query = (LogQuery) params;
            // The flags are tested in the order isQueryRecords, isQueryUrls, isCountRows, and the
            // first one that is set decides which query runs.
            if (query.isQueryRecords) {
                return queryRecords(helper, tableName, query.value);
            } else if (query.isQueryUrls) {
                return queryUrls(helper, tableName);
            } else if (query.isCountRows) {
                return countRows(helper, tableName, (String) query.value);
            }
        }

        return null;
    }

    private Object countRows(SQLiteOpenHelper helper, String tableName, String url) {
        int rows = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // A null or empty url counts the whole table; otherwise only rows whose URL equals it
            // are counted, so three rows stored under "a" give 3.
            if (!TextUtils.isEmpty(url)) {
                cursor = db.rawQuery(String.format(COUNT_BY_URL_SQL, tableName),
                        new String[]{url});
            } else {
                cursor = db.rawQuery(String.format(COUNT_ALL_SQL, tableName),
                        null);
            }

            // COUNT(*) returns exactly one row, so moveToFirst succeeds on a successful query; if
            // the query throws, rows stays 0.
            if (cursor.moveToFirst()) {
                rows = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.d(TAG, "查询BI数目错误： " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }

        return rows;
    }

    /**
     * 查询表中所有不重复的url
     */
    private List<String> queryUrls(SQLiteOpenHelper helper, String tableName) {
        List<String> result = new ArrayList<>();

        Cursor cursor = null;

        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            String selection = "";
            String[] columns = new String[]{"url"};

            // The leading true makes this SELECT DISTINCT url, so each url appears once; the empty
            // selection and clause strings add no WHERE, GROUP BY, HAVING, ORDER BY or LIMIT.
            cursor = db.query(true,
                    tableName, columns, selection, null,
                    "", "", "", "");

            while (cursor.moveToNext()) {
                String url = cursor.getString(cursor.getColumnIndex("url"));
                result.add(url);
            }
        } catch (Exception e) {
            Log.d(TAG, "查询BI错误： " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }

        return result;
    }

    /**
     * 以url为条件查询记录，url为空时查询全部记录
     */
    private Object queryRecords(SQLiteOpenHelper helper, String tableName, Object o) {
        List<DbSchema.StrategyRow> result = new ArrayList<>();

        Cursor cursor = null;

        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            String[] columns = new String[]{
                    "id",
                    "url",
                    "json",
                    "strategy",
                    "appender",
                    "apiVersion",
            };

            if (o == null || (o instanceof String && TextUtils.isEmpty((String) o))) {
                cursor = db.query(tableName, columns, null,
                        null, null, null, null);
            } else if (o instanceof String) {
                cursor = db.query(tableName, columns,
                        "url = ?", new String[]{(String)o}, null, null, null);
            }

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String json = cursor.getString(cursor.getColumnIndex("json"));
                int strategy = cursor.getInt(cursor.getColumnIndex("strategy"));
                int apiVersion = cursor.getInt(cursor.getColumnIndex("apiVersion"));
                int appender = cursor.getInt(cursor.getColumnIndex("appender"));

                // The constructor takes id, url, json, strategy, appender, apiVersion, an order
                // that differs from the columns array above, so match by name when editing.
                DbSchema.StrategyRow row = new DbSchema.StrategyRow(id, url, json, strategy, appender, apiVersion);
                result.add(row);
            }
        } catch (Exception e) {
            Log.d(TAG, "查询BI错误： " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }
}
