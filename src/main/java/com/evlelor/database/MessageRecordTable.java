/*
 * Creates the messageRecord table when NormalDatabase.onCreate runs; upgrades change nothing.
 */
package com.evlelor.database;

import android.database.sqlite.SQLiteDatabase;

import com.app.db.DatabaseCallback;

public class MessageRecordTable implements DatabaseCallback {
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column has a default, so omitted ones, temp1 to temp5 included, are NULL. Times such
        // as createTime and beginTime are stored as text, and nothing makes msgID unique.
        String sql = "create table IF NOT EXISTS messageRecord(" +
                "msgType integer, content text, linkValue text, sid text, " +
                "createTime text, title text, msgID text, isNew integer, "+
                "liveType integer, beginTime text, endTime text, playDate text, liveCode text, "+
                "temp1 text, temp2 text, temp3 text, temp4 text, temp5 text)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
