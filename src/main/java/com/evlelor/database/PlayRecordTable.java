/*
 * Creates the playRecord table; upgrades change nothing.
 */
package com.evlelor.database;

import android.database.sqlite.SQLiteDatabase;

import com.app.db.DatabaseCallback;

public class PlayRecordTable implements DatabaseCallback {
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Unlike collectRecord and historyRecord, this table has no spare temp columns. Only
        // userId has a default (''). playOver and hasPraise are declared boolean and get NUMERIC
        // affinity, and no key prevents duplicate sid rows.
        String sql = "create table IF NOT EXISTS playRecord(" +
                "sid text,contentType text, title text, playTime integer, totalTime integer, playOver boolean, " +
                "source text, definition text, videoScale integer, hasPraise boolean, episodeCount integer, " +
                "currentEpisode text, currentEpisodeSid text, currentEpisodeTitle text, userId text DEFAULT '', updateTimeStamp long, uploadSuccessFlag boolean, " +
                "extendState integer)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
