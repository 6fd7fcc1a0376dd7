/*
 * SQLite helper for the event database at schema version 1. It creates four tables: queued events
 * with status, send count and timestamp, keyed config entries with checksum, user records, and
 * io_stat rows. Upgrades are only logged and keep existing data. A downgrade drops and recreates
 * every table inside one transaction, then reports error 7001 with both versions.
 */
package com.tencent.odk.client.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.utils.Logger;

/**
 * 事件存储DBHelper，封装MTA常用的数据库表。
 */
public class EventDbHelper extends SQLiteOpenHelper {

    private String name = "";
    private Context appContext = null;

    public EventDbHelper(Context context, String dbName) {
        // Schema version is 1; opening a file written with a higher version triggers onDowngrade.
        super(context, dbName, null, 1);
        this.name = dbName;
        this.appContext = context.getApplicationContext();
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists events(event_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "content TEXT, status INTEGER, send_count INTEGER, timestamp LONG)");
        // Index on status supports the status-based updates the event store makes on this table.
        db.execSQL("CREATE INDEX if not exists status_idx ON events(status)"); // 创建index
        db.execSQL("create table if not exists config(type INTEGER PRIMARY KEY NOT NULL," +
                " content TEXT, md5sum TEXT, version INTEGER)");
        db.execSQL("create table if not exists user(uid TEXT PRIMARY KEY, user_type INTEGER, " +
                "app_ver TEXT, ts LONG)");
        db.execSQL("create table if not exists io_stat(event_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration runs, so an upgraded database keeps its old tables unchanged.
        Logger.info("upgrade DB from oldVersion " + oldVersion + " to newVersion " + newVersion);

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Drop and recreate share one transaction, so a failure rolls back to the old tables
            // instead of leaving some dropped.
            db.beginTransaction();
            dropTables(db);
            onCreate(db);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.exception("onDowngrade", e);
        } finally {
            db.endTransaction();
        }
        // The report is sent after endTransaction whether or not the rebuild succeeded.
        ExceptionReportManager.getInstance(appContext)
                .reportExceptionWithTime(
                        null, 7001, "current version is " +
                                oldVersion + " down to version :"
                                + newVersion, 0L);
    }

    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS events ");
        db.execSQL("DROP TABLE IF EXISTS config ");
        db.execSQL("DROP TABLE IF EXISTS user ");
        // the index is already gone together with the events table
        db.execSQL("DROP INDEX IF EXISTS status_idx ");
        db.execSQL("DROP TABLE IF EXISTS io_stat ");
    }
}
