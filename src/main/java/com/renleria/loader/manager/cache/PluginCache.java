/*
 * Keeps plugin records in one SQLite table through static helpers that delegate to StorageManager.
 * initDatabase, which PluginManager.init and initIsolated call first, registers the create
 * callback and binds PluginTable to the table. savePlugins, queryPlugins and deletePlugins then
 * pass a PluginInfo list, a PluginQuery or an id list, which are exactly the types that
 * PluginTable's insert, query and delete cast their value to.
 */
package com.renleria.loader.manager.cache;

import android.database.sqlite.SQLiteDatabase;

import com.renleria.loader.info.PluginInfo;
import com.lib.storage.StorageManager;
import com.lib.tc.storage.provider.DatabaseHelper;

import java.util.List;

/**
 * Stores plugin records in jigsaw_db.db, table plugins; every call goes through StorageManager
 * with mode 4.
 */
public class PluginCache {
    static final String TAG = "PluginCache";
    static final String DB_NAME                     = "jigsaw_db.db";
    static final String TABLE_NAME                  = "plugins";

    /**
     * Column names differ from the PluginInfo fields stored in them: PluginTable writes name,
     * version, label, type, versionCode, mainPackage, versionName, minHostVersion and entryClass
     * into moduleName through resPath, in declared order.
     */
    static final String COLUMN_ID = "id";
    static final String COLUMN_MODULE_NAME          = "moduleName";
    static final String COLUMN_VERSION_NAME = "versionName";
    static final String COLUMN_APK_PATH = "apkPath";
    static final String COLUMN_MODULE_TYPE = "moduleType";
    static final String COLUMN_RES_ID = "resID";
    static final String COLUMN_PACKAGE_NAME = "packageName";
    static final String COLUMN_DEX_PATH = "dexPath";
    static final String COLUMN_LIB_PATH = "libPath";
    static final String COLUMN_RES_PATH = "resPath";

    /**
     * Must run before any save, query or delete so the table exists and PluginTable is bound to
     * it.
     */
    public static void initDatabase(){
        StorageManager.getInstance().setSQLiteCreateOrOnUpgradeListener(DB_NAME, new DatabaseHelper.ChangeListener() {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The if not exists clause makes a repeated create harmless; id is filled by
                // AUTOINCREMENT and is never bound on insert.
                db.execSQL("Create table if not exists " + TABLE_NAME +
                        " (" +
                            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            COLUMN_MODULE_NAME + " TEXT," +
                            COLUMN_VERSION_NAME + " TEXT, " +
                            COLUMN_APK_PATH + " TEXT, " +
                            COLUMN_MODULE_TYPE + " INTEGER, " +
                            COLUMN_RES_ID + " INTEGER, " +
                            COLUMN_PACKAGE_NAME + " TEXT, " +
                            COLUMN_DEX_PATH + " TEXT, " +
                            COLUMN_LIB_PATH + " TEXT, " +
                            COLUMN_RES_PATH + " TEXT " +
                        ")");
            }

            // No statements run on a version change, so existing rows and columns are kept as they
            // are.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }
        });
        StorageManager.getInstance().bindSqliteStorage(DB_NAME, TABLE_NAME, new PluginTable());
    }

    /**
     * Each call appends new rows with fresh ids, so saving the same list twice stores every plugin
     * twice.
     */
    public static void savePlugins(final List<PluginInfo> plugins){
        StorageManager.getInstance().saveDbData(DB_NAME, TABLE_NAME, plugins, 4);
    }

    public static List<PluginInfo> queryPlugins(){
        // Only a PluginQuery with queryEnabled returns rows; a null result is passed through as
        // null.
        Object objs = StorageManager.getInstance().queryDbValue(DB_NAME, TABLE_NAME, new PluginQuery(true), 4);
        return objs == null ? null : (List<PluginInfo>)objs;
    }

    public static void deletePlugins(final List<String> ids){
        StorageManager.getInstance().deleteDbValue(DB_NAME, TABLE_NAME, ids, 4);
    }
}
