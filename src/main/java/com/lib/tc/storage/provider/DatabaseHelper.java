/*
 * Wraps one SQLiteOpenHelper and routes record operations by table name. Creating and upgrading
 * the database is passed to every registered ChangeListener in turn. insert, update, delete and
 * query look up the ResolverFilter registered for the table and pass this helper to it. Filters
 * are keyed by table name alone.
 */
package com.lib.tc.storage.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One named SQLite database: its listeners create and upgrade the tables, and each table's
 * ResolverFilter handles that table's records.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public interface ChangeListener {
        void onCreate(SQLiteDatabase db);

        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /**
     * Concurrent collections, so filters and listeners can be registered and looked up from
     * different threads without extra locking. CopyOnWriteArrayList also lets onCreate iterate
     * while a listener is being added.
     */
    private final Map<String, ResolverFilter> resolvers = new ConcurrentHashMap<>();
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    public DatabaseHelper(Context context, String name, int version) {
        // Math.max keeps the version at 1 or above, because SQLiteOpenHelper rejects versions
        // below 1. For example, 0 becomes 1.
        super(context, name, null, Math.max(1, version));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Listeners run in the order setListener added them. A listener must be added before the
        // database is first opened, or it misses onCreate for its tables.
        for (ChangeListener listener : listeners) {
            listener.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (ChangeListener listener : listeners) {
            listener.onUpgrade(db, oldVersion, newVersion);
        }
    }

    public void setListener(ChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public boolean registerResolver(String database, String table, ResolverFilter filter) {
        if (table == null || filter == null) {
            return false;
        }
        // A second filter for the same table replaces the first.
        resolvers.put(table, filter);
        return true;
    }

    public boolean hasResolver(String database, String table) {
        return table != null && resolvers.containsKey(table);
    }

    public void unregister(String database, String table) {
        if (table != null) {
            resolvers.remove(table);
        }
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public boolean insertRecord(String database, String table, Object value) {
        // A null or unregistered table gives false without touching the database.
        ResolverFilter filter = table == null ? null : resolvers.get(table);
        return filter != null && filter.insert(this, table, value);
    }

    public boolean updateRecord(String database, String table, Object value) {
        ResolverFilter filter = table == null ? null : resolvers.get(table);
        return filter != null && filter.update(this, table, value);
    }

    public boolean deleteRecord(String database, String table, Object value) {
        ResolverFilter filter = table == null ? null : resolvers.get(table);
        return filter != null && filter.delete(this, table, value);
    }

    public Object queryRecord(String database, String table, Object value) {
        ResolverFilter filter = table == null ? null : resolvers.get(table);
        return filter == null ? null : filter.query(this, table, value);
    }
}
