/*
 * Creates the historyRecord table and logs the statement under TAG; upgrades change nothing. It
 * shares the columns sid through views with collectRecord, adds episodesidList, and carries
 * playback fields such as source, definition, videoScale and playerType.
 */
package com.evlelor.database;

import android.database.sqlite.SQLiteDatabase;

import com.app.db.DatabaseCallback;
import com.lib.service.Logger;

public class HistoryRecordTable implements DatabaseCallback {
    private static final String TAG = "HistoryDatabase";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Omitted columns take their defaults: userId '', praiseState and playerType 0, spare text
        // '', and spare integer and boolean 0. playOver, videoScale and the two longTemp columns
        // have no default and become NULL. No column is a key, so one sid may have several rows.
        String sql = "create table IF NOT EXISTS historyRecord(" +
                "sid text, title text, imgUrl text, episodeCount text," +
                "type text, duration integer, viewDuration integer, viewEpisode text, linkData text, episodeSid text, episodesidList text, dateTime text, score text, updateEpisode text," +
                "isHd integer, tagIconCode text, tagIconUrl text, browseEpisode text," +
                "effectiveTime text,tagCode text,views text, playOver integer, userId text DEFAULT '', updateTimeStamp long, uploadSuccessFlag boolean, " +
                "source text, definition text, videoScale integer, praiseState integer DEFAULT 0, playerType integer default 0," +
                "textTempOne text default '', textTempTwo text default '', textTempThr text default '', textTempFour text default '', textTempFive text default ''," +
                "integerTempOne integer default 0, integerTempTwo integer default 0, integerTempThr integer default 0, integerTempFour integer default 0, integerTempFive integer default 0," +
                "booleanTempOne boolean default 0, booleanTempTwo boolean default 0, booleanTempThr boolean default 0, booleanTempFour boolean default 0, booleanTempFive boolean default 0," +
                "longTempOne long, longTempTwo long)";
        // Logs before execSQL, so the statement reaches the log even if creation fails.
        Logger.getInstance().log(TAG, "History Database onCreate" + sql);
        db.execSQL(sql);
    }

    /**
     * Empty; NormalDatabase.onUpgrade does not call it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
