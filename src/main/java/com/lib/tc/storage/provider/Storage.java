/*
 * Contract for SQLite-backed storage. Databases are opened or created by name, and resolver
 * filters and change listeners are attached per database. Records are then inserted, updated,
 * queried and deleted by database and collection name.
 */
package com.lib.tc.storage.provider;

import com.lib.storage.StorageBackend;

public interface Storage extends StorageBackend {

    Object queryRecord(String database, String collection, Object parms);

    void setListener(String databaseName, DatabaseHelper.ChangeListener listener);

    boolean openDatabase(String dbName, int timeout);

    boolean registerResolver(String dbName, String tables, ResolverFilter ResolverFilter);

    void createDatabase(String dbName, int timeout);

    boolean deleteRecord(String database, String collection);

    boolean deleteRecord(String database, String collection, Object parms);

    void unregister(String database, String table);

    boolean insertRecord(String database, String collection, Object param);

    boolean deleteTable(String database, String table);

    boolean updateRecord(String database, String collection, Object param);
}
