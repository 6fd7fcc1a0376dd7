/*
 * Creates the programReservation table; upgrades change nothing. Each row holds a link type and
 * value, display fields such as title and iconUrl, and the user and upload-state columns.
 */
package com.evlelor.database;

import android.database.sqlite.SQLiteDatabase;

import com.app.db.DatabaseCallback;

public class ProgramReservationTable implements DatabaseCallback {
    @Override
    public void onCreate(SQLiteDatabase db) {
        // userId, markCode and the five spare text columns default to ''; the spare integer and
        // boolean columns default to 0. updateTimeStamp, uploadSuccessFlag and the longTemp
        // columns have no default and are NULL when omitted. The leading space before linkType is
        // harmless to SQLite, and no key or unique column prevents duplicate sid rows.
        String sql = "create table IF NOT EXISTS programReservation(" +
                " linkType integer, sid text, imgUrl text, title text, score text, contentType text, linkValue text, iconCode text," +
                "iconUrl text, location text,recInfo text, programInfo text, updateTime text, " +
                "userId text DEFAULT '', updateTimeStamp long, uploadSuccessFlag boolean," +
                "markCode text default '', textTempOne text default '', textTempTwo text default '', textTempThr text default '', textTempFour text default '', textTempFive text default '',"+
                "integerTempOne integer default 0, integerTempTwo integer default 0, integerTempThr integer default 0, integerTempFour integer default 0, integerTempFive integer default 0,"+
                "booleanTempOne boolean default 0, booleanTempTwo boolean default 0, booleanTempThr boolean default 0, booleanTempFour boolean default 0, booleanTempFive boolean default 0,"+
                "longTempOne long, longTempTwo long)";
        db.execSQL(sql);
    }

    /**
     * Empty; a version change adds no columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
