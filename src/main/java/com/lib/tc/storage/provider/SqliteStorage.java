/*
 * Keeps one DatabaseHelper per database name and forwards record operations to the helper named by
 * the database argument. A database must first be opened with openDatabase or createDatabase, or
 * through getInstanceWithTable. Until then, registerResolver, insertRecord, updateRecord,
 * queryRecord, deleteRecord and deleteTable return false or null for that name. The two-argument
 * deleteRecord and deleteTable call delete on the helper's database directly rather than through
 * the helper's record methods. One instance is shared and is created under a class lock.
 */
package com.lib.tc.storage.provider;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SqliteStorage implements Storage {
    private Context context;
    private Map<String, DatabaseHelper> databases;
    /**
     * Whichever factory method runs first fixes the Context and any initially opened database.
     */
    private static SqliteStorage instance=null;

    private SqliteStorage(Context context) {
        this.context = context;
        databases=new HashMap<>();
    }

    private SqliteStorage(Context context,String dbName,int timeout)
    {
        this.context = context;
        databases=new HashMap<>();
        openDatabase(dbName,timeout);
    }

    /**
     * If the instance already exists, dbName and timeout are ignored and nothing is opened;
     * openDatabase must then be called separately.
     */
    public static SqliteStorage getInstanceWithTable(Context context,String dbName,int timeout) {
        if(instance==null) {
            synchronized (SqliteStorage.class) {
                if(instance==null) {
                    instance = new SqliteStorage(context, dbName, timeout);
                }
            }
        }
        return instance;
    }

    public static SqliteStorage getInstance(Context context) {
        if(instance==null) {
            synchronized (SqliteStorage.class) {
                if(instance==null) {
                    instance = new SqliteStorage(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reuses an existing helper, so reopening with a different timeout keeps the first helper.
     * Returns true for any non-empty name, whether it is new or not.
     */
    public boolean openDatabase(String dbName, int timeout) {
        boolean result = false;
        if (!TextUtils.isEmpty(dbName)) {
            DatabaseHelper db = databases.get(dbName);
            if (db == null) {
                db = new DatabaseHelper(this.context, dbName, timeout);
                databases.put(dbName, db);
            }
            result = true;
        }
        return result;
    }

    /**
     * Returns false when databaseName was never opened; otherwise returns the helper's result.
     */
    public boolean registerResolver(String databaseName, String tables, ResolverFilter ResolverFilter) {
        boolean result = false;

        DatabaseHelper db = databases.get(databaseName);
        if (db != null) {
            result = db.registerResolver(databaseName, tables, ResolverFilter);
        }
        return result;
    }

    @Override
    public boolean hasResolver(String dbName, String tables) {
        DatabaseHelper db = databases.get(dbName);
        // Returns false when dbName was never opened.
        return db != null && db.hasResolver(dbName, tables);
    }

    // Clears every row of the collection when its table exists; the table itself is kept.
    public boolean deleteRecord(String database, String collection) {
        Cursor cursor = null;
        boolean result = false;
        if (!TextUtils.isEmpty(database) && !TextUtils.isEmpty(collection)) {
            DatabaseHelper db = getHelper(database);
            if (db != null) {
                try {
                    // Checks sqlite_master for the table first, so a missing table gives false
                    // without an attempted delete.
                    String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
                    // The name is trimmed for both the check and the delete, so " users" and
                    // "users" reach the same table.
                    cursor = db.getReadableDatabase().rawQuery(sql, new String[]{collection.trim()});
                    if (cursor.moveToNext()) {
                        int count = cursor.getInt(0);
                        if (count > 0) {
                            db.getDatabase().delete(collection.trim(), null, null);
                            result = true;
                        }
                    }
                } catch (Exception ex) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return result;
    }

    public boolean checkValue(String key, Object value) {
        return false;
    }

    public boolean insertRecord(String database, String collection, Object param) {
        DatabaseHelper db = getHelper(database);
        if (db != null) {
            return db.insertRecord(database, collection, param);
        } else {
            return false;
        }
    }

    public boolean updateRecord(String database, String collection, Object param) {
        DatabaseHelper db = getHelper(database);
        if (db != null) {
            return db.updateRecord(database, collection, param);
        } else {
            return false;
        }
    }

    public Object readValue(String key) {
        return null;
    }

    public Object readWithDefault(String key, Object defaultValue) {
        return null;
    }

    public Object queryRecord(String database, String collection, Object parms) {
        DatabaseHelper db = getHelper(database);
        if (db != null) {
            return db.queryRecord(database, collection, parms);
        } else {
            return null;
        }
    }

    public boolean dropTable(String table) {
        return false;
    }

    public boolean deleteRecord(String database, String collection, Object parms) {
        DatabaseHelper db = getHelper(database);
        if (db != null) {
            return db.deleteRecord(database, collection, parms);
        } else {
            return false;
        }
    }


    public boolean isOpen() {
        return false;
    }

    /**
     * Removes all rows of the table without checking that it exists. A failure is printed and
     * gives false.
     */
    public boolean deleteTable(String database, String table) {
        boolean result=false;
        try
        {
                DatabaseHelper db = getHelper(database);
                if (db != null)
                {
                    db.getDatabase().delete(table, null, null);
                    result=true;
                }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * An empty name is stored under a fixed fallback key, but the helper is still built with the
     * name exactly as passed.
     */
    public void createDatabase(String dbName, int timeout) {
        if(databases==null)
        {
            databases=new HashMap<>();
        }
        String key = dbName;
        if(TextUtils.isEmpty(dbName)) {
            key = "moretv_database";
        }
        DatabaseHelper db = databases.get(key);
        if (db == null) {
            db = new DatabaseHelper(this.context, dbName, timeout);
            databases.put(key, db);
        }
    }

    /**
     * Gives null for a null or empty name and for a name that was never opened.
     */
    private DatabaseHelper getHelper(String database) {
        DatabaseHelper db = null;
        if (!TextUtils.isEmpty(database)) {
            db = databases.get(database);
        }
        return db;
    }

    /**
     * The database must already be open. For an unknown name the lookup yields null and the call
     * throws NullPointerException.
     */
    public void unregister(String database, String table) {
        if(!TextUtils.isEmpty(database)) {
            databases.get(database).unregister(database, table);
        }
    }

    /**
     * Same precondition as unregister: the named database must already be open.
     */
    public void setListener(String databaseName, DatabaseHelper.ChangeListener listener) {
        if(!TextUtils.isEmpty(databaseName))
        {
            databases.get(databaseName).setListener(listener);
        }
    }
}
