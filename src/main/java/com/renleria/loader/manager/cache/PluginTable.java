/*
 * Implements the ResolverFilter callbacks that PluginCache binds to the plugins table. insert
 * writes a list of PluginInfo in one transaction, and delete removes the rows whose id is in a
 * list of strings. query rebuilds every row into a PluginInfo when given a PluginQuery with
 * queryEnabled set. Failures inside the database work are caught, printed or logged, and reported
 * as false, null or a partial list.
 */
package com.renleria.loader.manager.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.renleria.loader.info.PluginInfo;
import com.renleria.loader.info.PluginType;
import com.lib.tc.storage.provider.ResolverFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps PluginInfo lists to rows; update is not supported and always returns false.
 */
public class PluginTable implements ResolverFilter {
    static final String TAG = "PluginTable";
    @Override
    public boolean insert(SQLiteOpenHelper helper, String table, Object value) {
        // A null value returns false before any database is opened.
        if (value == null) {
            return false;
        }
        // The value must be a List of PluginInfo; any other type fails this cast, which sits
        // outside the try in insertPlugins.
        return insertPlugins(helper, table, (List<PluginInfo>) value);
    }

    private boolean insertPlugins(SQLiteOpenHelper helper, String table, List<PluginInfo> plugins) {
        // Column order here must match bind indexes 1 to 9 below; id is left out so SQLite assigns
        // it.
        String cmd = "insert into " + table + " (" +
                PluginCache.COLUMN_MODULE_NAME + "," +
                PluginCache.COLUMN_VERSION_NAME + "," +
                PluginCache.COLUMN_APK_PATH + "," +
                PluginCache.COLUMN_MODULE_TYPE + "," +
                PluginCache.COLUMN_RES_ID + "," +
                PluginCache.COLUMN_PACKAGE_NAME + "," +
                PluginCache.COLUMN_DEX_PATH + "," +
                PluginCache.COLUMN_LIB_PATH + "," +
                PluginCache.COLUMN_RES_PATH +
                ") values (?,?,?,?,?,?,?,?,?)";
        SQLiteDatabase database = null;
        try{
            // If opening fails, database stays null and the finally block skips endTransaction and
            // close.
            database = helper.getWritableDatabase();
            // One compiled statement is rebound for every plugin inside one transaction, so a
            // failure rolls back the whole batch.
            SQLiteStatement statement = database.compileStatement(cmd);
            database.beginTransaction();
            for(PluginInfo plugin : plugins){
                // bindString throws on null, which fails the batch; every string field must be
                // set.
                statement.bindString(1, plugin.name);
                statement.bindString(2, plugin.version);
                statement.bindString(3, plugin.label);
                // Type is stored as 1 for MODULE_HOST and 2 for any other type; reading maps 1
                // back and anything else to MODULE.
                statement.bindLong(4,  plugin.type == PluginType.MODULE_HOST ? 1 : 2);
                // versionCode goes into the resID column and comes back as resId when rows are
                // read.
                statement.bindLong(5,  plugin.versionCode);
                statement.bindString(6, plugin.mainPackage);
                statement.bindString(7, plugin.versionName);
                statement.bindString(8, plugin.minHostVersion);
                statement.bindString(9, plugin.entryClass);
                // The new row id returned by executeInsert is ignored, so callers learn ids only
                // by querying later.
                statement.executeInsert();
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            // The catch returns false, but the finally block still ends the transaction and closes
            // the database before that value is returned.
            e.printStackTrace();
            return false;
        }finally {
            if(database != null){
                try {
                    // endTransaction without setTransactionSuccessful rolls back; the database is
                    // closed after each insert.
                    database.endTransaction();
                    database.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty list commits an empty transaction and still returns true.
        return true;
    }

    @Override
    public boolean update(SQLiteOpenHelper helper, String table, Object value) {
        return false;
    }

    @Override
    public boolean delete(SQLiteOpenHelper helper, String table, Object value) {
        if (value == null) {
            return false;
        }
        // The cast is inside the try, so a value that is not a List of strings returns false
        // instead of throwing.
        List<String> ids = (List<String>) value;
        SQLiteDatabase database = null;
        try {
            database = helper.getReadableDatabase();
            String selection = "";
            // args keeps the ids in list order, one per placeholder.
            String[] args = new String[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                args[i] = ids.get(i);
                // Builds one placeholder per id, e.g. three ids give "?,?,?"; an empty list yields
                // "in()", which is caught and gives false.
                selection = i > 0 ? selection + ",?" : "?";
            }
            database.delete(table, PluginCache.COLUMN_ID + " in(" + selection + ")", args);
            // True is returned even when no row matched, since the count returned by delete is
            // ignored.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Object query(SQLiteOpenHelper helper, String table, Object value) {
        if(value != null && value instanceof PluginQuery){
            PluginQuery query = (PluginQuery) value;
            if(query.queryEnabled){
                return queryPlugins(helper, table, value);
            }
        }
        // A null value, another type or queryEnabled false gives null, unlike the empty list
        // returned for an empty table.
        return null;
    }

    private List<PluginInfo> queryPlugins(SQLiteOpenHelper helper, String table, Object value) {
        // The list is created before the try, so an error on opening the database returns it
        // empty, not null.
        List<PluginInfo> plugins = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.getReadableDatabase();
            // Null selection, grouping and order read every row, in whatever order SQLite returns
            // them.
            cursor = database.query(table,
                    new String[]{PluginCache.COLUMN_ID, PluginCache.COLUMN_MODULE_NAME, PluginCache.COLUMN_VERSION_NAME, PluginCache.COLUMN_APK_PATH,
                    PluginCache.COLUMN_MODULE_TYPE, PluginCache.COLUMN_RES_ID, PluginCache.COLUMN_PACKAGE_NAME, PluginCache.COLUMN_DEX_PATH,
                    PluginCache.COLUMN_LIB_PATH, PluginCache.COLUMN_RES_PATH},
                    null,
                    null,
                    null,
                    null,
                    null);
            while(cursor.moveToNext()){
                // Each index is looked up by name, so these names must match the projection above.
                int id = cursor.getInt(cursor.getColumnIndex(PluginCache.COLUMN_ID));
                String moduleName = cursor.getString(cursor.getColumnIndex(PluginCache.COLUMN_MODULE_NAME));
                String versionName = cursor.getString(cursor.getColumnIndex(PluginCache.COLUMN_VERSION_NAME));
                String apkPath = cursor.getString(cursor.getColumnIndex(PluginCache.COLUMN_APK_PATH));
                int moduleType = cursor.getInt(cursor.getColumnIndex(PluginCache.COLUMN_MODULE_TYPE));
                int resId = cursor.getInt(cursor.getColumnIndex(PluginCache.COLUMN_RES_ID));
                String packageName = cursor.getString(cursor.getColumnIndex(PluginCache.COLUMN_PACKAGE_NAME));
                String dexPath = cursor.getString(cursor.getColumnIndex(PluginCache.COLUMN_DEX_PATH));
                String libPath = cursor.getString(cursor.getColumnIndex(PluginCache.COLUMN_LIB_PATH));
                String resPath = cursor.getString(cursor.getColumnIndex(PluginCache.COLUMN_RES_PATH));
                // Rows are rebuilt with the flag true and the row id, in the same column order
                // that insertPlugins writes.
                plugins.add(new PluginInfo(moduleName, versionName, apkPath, moduleType == 1 ? PluginType.MODULE_HOST : PluginType.MODULE, resId, packageName, true, id, libPath, dexPath, resPath));
            }
        } catch (Exception e) {
            // Errors are only logged; the rows read so far are still returned.
            Log.d(TAG, "查询module错误： " + e.getMessage());
        } finally {
            if (cursor != null) {
                // Closing in finally releases the cursor even when a read fails partway.
                cursor.close();
            }
        }
        return plugins;
    }
}
