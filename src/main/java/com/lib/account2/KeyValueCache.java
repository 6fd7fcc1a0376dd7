/*
 * Stores string key/value pairs with a timestamp in one SQLite table and exposes them through a
 * single shared instance. The static initializer registers the database with StorageManager,
 * supplies the schema used when the table is created, and binds this instance as the
 * ResolverFilter for that table. The public getByKey, save and removeByKey calls go through
 * StorageManager. The insert, update, delete and query overrides run the SQL against the helper
 * passed to them, matching rows on data_key.
 */
package com.lib.account2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lib.storage.StorageManager;
import com.lib.tc.storage.provider.DatabaseHelper;
import com.lib.tc.storage.provider.ResolverFilter;

@SuppressWarnings("ConstantConditions")
public class KeyValueCache implements ResolverFilter {
    private final static String TAG = "KeyValueCacheDBCallback";

    private final static String DB_NAME = "moretv_key_value.db";
    private final static String TABLE_NAME = "key_value_cache";

    private static final int DB_VERSION = 1;
    /**
     * Passed as the last argument of every StorageManager read and write below, separately from
     * DB_VERSION, which is given only at registration.
     */
    private static final int UPGRADE_VERSION = 4;

    /**
     * Static initializers run in textual order, so this field is set before the static block below
     * and bindSqliteStorage gets a non-null instance; moving this line under the block would bind
     * null.
     */
    private static KeyValueCache INSTANCE = new KeyValueCache();
    static {
        StorageManager.getInstance().registerDatabase(DB_NAME , DB_VERSION ,UPGRADE_VERSION );
        StorageManager.getInstance().setSQLiteCreateOrOnUpgradeListener(DB_NAME, new DatabaseHelper.ChangeListener() {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // data_key has no UNIQUE constraint, so one row per key holds only while writes go
                // through upsert's lookup; data_id is an autoincrement row id that this class
                // never reads.
                String sql = "Create table if not exists "+ TABLE_NAME + " ("
                        + "data_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "data_key" + " TEXT, "
                        + "data_value" + " TEXT, "
                        + "data_date" + " LONG" + ")";
                db.execSQL(sql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }
        });
        StorageManager.getInstance().bindSqliteStorage(DB_NAME, TABLE_NAME, INSTANCE);
    }

    public static KeyValueCache getInstance() {
        return INSTANCE;
    }

    private KeyValueCache() {
    }

    public boolean removeByKey(String key) {
        return StorageManager.getInstance().deleteDbValue( DB_NAME , TABLE_NAME, key, UPGRADE_VERSION);
    }

    /**
     * The cast expects StorageManager to hand back a KeyValueEntry or null, which is what query
     * below produces.
     */
    public KeyValueEntry getByKey(String key) {
        return (KeyValueEntry)StorageManager.getInstance().queryDbValue(DB_NAME, TABLE_NAME, key, UPGRADE_VERSION);
    }

    /**
     * Inserts or replaces by key; insert and update behave the same apart from the log prefix.
     */
    public boolean save(KeyValueEntry entry) {
        return StorageManager.getInstance().saveDbData(DB_NAME , TABLE_NAME, entry, UPGRADE_VERSION);
    }

    @Override
    public boolean insert(SQLiteOpenHelper helper , String tableName, Object value) {
        return upsert(helper, tableName, value, true);
    }

    @Override
    public boolean update(SQLiteOpenHelper helper , String tableName, Object value) {
        return upsert(helper, tableName, value, false);
    }

    @Override
    public boolean delete(SQLiteOpenHelper helper , String tableName, Object value ) {
        boolean success = false;

        // Only a String key is accepted; null or any other type returns false without opening the
        // database. Every row with a matching data_key is removed, and success means at least one
        // was.
        if (null != value && value instanceof String) {
            String key = (String)value;
            SQLiteDatabase db = helper.getWritableDatabase();
            int rows = db.delete(tableName, "data_key = ?",new String[]{key});
            success = 0 < rows ? true : false;
        }

        return success;
    }

    @Override
    public Object query(SQLiteOpenHelper helper , String tableName, Object value ) {
        KeyValueEntry entry = null;

        // Returns null when the value is not a String, when no row matches, or when the query
        // throws; with duplicate keys only the first row of the cursor is read.
        if (null != value && value instanceof String) {
            String key = (String)value;
            Cursor cursor = null;

            try {
                cursor = helper.getReadableDatabase().query(tableName, null, "data_key = ?",new String[]{key}, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    entry = new KeyValueEntry();
                    entry.key = cursor.getString(cursor.getColumnIndex("data_key"));
                    entry.value = cursor.getString(cursor.getColumnIndex("data_value"));
                    entry.date = cursor.getLong(cursor.getColumnIndex("data_date"));
                }
            } catch (Exception e) {
                Log.d(TAG, "onQuery:" + e.toString());
                entry = null;
            } finally {
                // Closing in finally releases the cursor on both the normal and the exception
                // path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return entry;
    }

    // Updates the row with the entry's key if it exists, otherwise inserts a new row.
    private boolean upsert(SQLiteOpenHelper helper , String tableName, Object value, boolean isAdd) {
        boolean success = false;

        // A value that is not a KeyValueEntry returns false without touching the database.
        if (null != value && value instanceof KeyValueEntry) {
            KeyValueEntry entry = (KeyValueEntry) value;
            Cursor cursor = null;

            try {
                // This lookup alone picks the branch: a matching row means update, no row means
                // insert.
                cursor = helper.getReadableDatabase().query(tableName, null, "data_key = ?"  ,new String[]{entry.key}, null, null, null);

                ContentValues values = new ContentValues();
                values.put("data_key", entry.key);
                values.put("data_value", entry.value);
                values.put("data_date", entry.date);

                if (cursor != null && cursor.moveToFirst()) {
                    // Rewrites every row with this key, so any duplicates all get the same value
                    // and date.
                    int rows = helper.getWritableDatabase().update(tableName, values, "data_key = ?",
                            new String[]{entry.key});
                    success = 0 < rows ? true : false;
                } else {
                    long row = helper.getWritableDatabase().insert(tableName, null, values);

                    // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise,
                    // e.g. 7 for the seventh inserted row.
                    success = -1L == row ? false : true;

                    if (!success) {
                        Log.d(TAG, "add key-value cache error");
                    } else {
                        Log.d(TAG, "add key-value cache successful, row = " + row);
                    }
                }
            } catch (Exception e) {
                // isAdd only chooses this log prefix; the branch above depends on the lookup, not
                // on which override was called. An exception from the lookup or the write leaves
                // success false.
                Log.d(TAG, (isAdd ? "onAdd:" : "onUpdate:") + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return success;
    }

    /**
     * Plain holder for one row: key, value and date map to data_key, data_value and data_date,
     * with no validation.
     */
    public static class KeyValueEntry {
        public String key;
        public String value;
        public long date;
    }

}
