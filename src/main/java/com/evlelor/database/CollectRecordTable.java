/*
 * Creates the collectRecord table and logs the statement before running it; upgrades change
 * nothing. Its columns sid through views match those of historyRecord, apart from history's extra
 * episodesidList.
 */
package com.evlelor.database;

import android.database.sqlite.SQLiteDatabase;

import com.app.db.DatabaseCallback;
import com.lib.service.Logger;

public class CollectRecordTable implements DatabaseCallback {

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a second run a no-op. No column is a key or unique, so duplicate sid
        // rows are allowed. The declared types boolean and long are not SQLite storage types, so
        // SQLite gives them NUMERIC affinity and integer values bound to them stay integers.
        String sql = "create table IF NOT EXISTS collectRecord(" +
                "sid text, title text, imgUrl text, episodeCount text," +
                "type text, duration integer, viewDuration integer, viewEpisode text, linkData text, episodeSid text, dateTime text, score text, updateEpisode text," +
                "isHd integer, tagIconCode text, tagIconUrl text, browseEpisode text," +
                "effectiveTime text,tagCode text,views text, userId text DEFAULT '', updateTimeStamp long, uploadSuccessFlag boolean, imgHorizentalUrl text, " +
                "flag integer DEFAULT 0, subType text DEFAULT '', programUpdateTime long, databaseUpdateTime long, " +
                "textTempOne text default '', textTempTwo text default '', textTempThr text default '', textTempFour text default '', textTempFive text default '',"+
                "integerTempOne integer default 0, integerTempTwo integer default 0, integerTempThr integer default 0, integerTempFour integer default 0, integerTempFive integer default 0,"+
                "booleanTempOne boolean default 0, booleanTempTwo boolean default 0, booleanTempThr boolean default 0, booleanTempFour boolean default 0, booleanTempFive boolean default 0,"+
                "longTempOne long, longTempTwo long)";
        // The whole CREATE statement goes to Logger under the tag CollectDatabase before it runs,
        // so it is logged even if execSQL then throws.
        Logger.getInstance().log("CollectDatabase", "Collect Database onCreate " + sql);
        db.execSQL(sql);
    }


    /**
     * Left empty: NormalDatabase.onUpgrade does not call it, and a version change adds no columns
     * to an existing table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
