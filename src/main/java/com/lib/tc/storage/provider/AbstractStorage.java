/*
 * Base for the content-provider storages in this package. The record operations keyed by database
 * and collection are abstract. openDatabase, registerResolver, hasTable, fetchValue, storeValue
 * and isClosed return false or null, and close does nothing, unless a subclass overrides them.
 */
package com.lib.tc.storage.provider;

import com.lib.storage.StorageBackend;

public abstract  class AbstractStorage implements StorageBackend {
    public abstract Object queryRecord(String database, String collection, Object parms);

    public abstract boolean deleteRecord(String database, String collection);

    public abstract boolean deleteRecord(String database, String collection, Object parms);

    public abstract void unregister(String database, String table);

    public boolean  openDatabase(String dbName, int timeout){ return false; }

    /**
     * The default keeps no handler and reports false.
     */
    public boolean registerResolver(String dbName, String collection, ProviderHandler resolver) {
        return false;
    }

    public abstract boolean insertRecord(String database, String collection, Object param);

    public abstract boolean updateRecord(String database, String collection, Object param);

    public boolean hasTable(String table) {
        return false;
    }

    public Object fetchValue(String key,Object defaultValue){
        return null;
    }
    public boolean storeValue(String key,Object value){return false;}

    public boolean isClosed() {
        return false;
    }

    public void close() {
    }
}
