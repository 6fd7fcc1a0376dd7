/*
 * Creates shortVideoCollect, a two-column table that pairs a key text with a data text.
 */
package com.evlelor.database;

import android.database.sqlite.SQLiteDatabase;

import com.app.db.DatabaseCallback;

public class ShortVideoCollectTable implements DatabaseCallback {

    /**
     * The CREATE statement builds its column list from these two constants. Renaming one affects
     * only newly created databases, since onUpgrade alters nothing, and the key column is not
     * unique.
     */
    public static final String KEY_COLUMN = "key";
    public static final String DATA_COLUMN = "shortVideoCollectData";

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table IF NOT EXISTS shortVideoCollect(" +
                KEY_COLUMN + " text, " +
                DATA_COLUMN + " text)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
