/*
 * Creates the myReserveTag table, whose rows pair a userId with a tag; upgrades change nothing.
 */
package com.evlelor.database;

import android.database.sqlite.SQLiteDatabase;

import com.app.db.DatabaseCallback;

public class MyReserveTagTable implements DatabaseCallback {
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The declared int gives updateState INTEGER affinity, and a row inserted without it
        // starts at 0.
        String sql = "create table IF NOT EXISTS myReserveTag(" +
                "userId text, " +
                "tag text, updateTime text, updateState int DEFAULT 0" +
                ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
