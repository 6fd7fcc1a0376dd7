/*
 * Creates the starAttention table; upgrades change nothing.
 */
package com.evlelor.database;

import android.database.sqlite.SQLiteDatabase;

import com.app.db.DatabaseCallback;

public class StarAttentionTable implements DatabaseCallback {

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only userId has a default (''). reserved1, reserved2, updateTimeStamp and
        // uploadSuccessFlag are NULL when omitted, and no key prevents duplicate starSid rows.
        String sql = "create table IF NOT EXISTS starAttention(" +
                "starName text, starSid text, imgUrl text, userId text DEFAULT '',updateTimeStamp long, uploadSuccessFlag boolean, reserved1 text, reserved2 text)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
