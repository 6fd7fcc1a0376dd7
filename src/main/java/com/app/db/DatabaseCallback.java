package com.app.db;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseCallback
{
    /**
     * Invoked when the database file is first created, so the schema is built here.
     */
    public abstract void onCreate(SQLiteDatabase sqlitedatabase);

    /**
     * Invoked with the old and new schema versions when they differ.
     */
    public abstract void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j);
}
