/*
 * Creates the accountInfo table when the shared database is first built; a version change leaves
 * it as it is.
 */
package com.evlelor.database;

import android.database.sqlite.SQLiteDatabase;

import com.app.db.DatabaseCallback;

public class AccountInfoTable implements DatabaseCallback {
    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no IF NOT EXISTS here, so execSQL throws if accountInfo already exists. Rows
        // inserted without the spare columns get '' for text, 0 for integer and boolean, and NULL
        // for longTempOne and longTempTwo.
        db.execSQL("create table accountInfo(userId text, accessToken text, refreshToken text, expire integer, timestamp text, randkey text, name text, icon text, mail text, openId text, lastLoginTime long, synSwitchOpen boolean, phoneNumber text, loginCode text, " +
                "textTempOne text default '', textTempTwo text default '', textTempThr text default '', textTempFour text default '', textTempFive text default '',"+
                "integerTempOne integer default 0, integerTempTwo integer default 0, integerTempThr integer default 0, integerTempFour integer default 0, integerTempFive integer default 0,"+
                "booleanTempOne boolean default 0, booleanTempTwo boolean default 0, booleanTempThr boolean default 0, booleanTempFour boolean default 0, booleanTempFive boolean default 0,"+
                "longTempOne long, longTempTwo long)");
    }

    /**
     * Left empty, and NormalDatabase.onUpgrade does not call it, so existing tables keep their
     * columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
