/*
 * Gives one process-wide entry point that routes each storage operation to a backend chosen by a
 * type constant. Backends come from a StorageFactory built lazily on the first lookup. init stores
 * the config once, and setConfig drops any earlier factory so the next lookup rebuilds it with the
 * context. Memory operations work before init, while the other types need the context that init
 * supplies. Database calls pick their method by testing whether the backend is a Storage or an
 * AbstractStorage, and most of them catch exceptions, print the stack trace and return false or
 * null.
 */
package com.lib.storage;

import android.content.Context;
import android.text.TextUtils;

import com.lib.tc.storage.provider.AbstractStorage;
import com.lib.tc.storage.provider.DatabaseHelper;
import com.lib.tc.storage.provider.DbServiceStorage;
import com.lib.tc.storage.provider.ProviderHandler;
import com.lib.tc.storage.provider.ResolverFilter;
import com.lib.tc.storage.provider.Storage;

import java.io.File;

public class StorageManager {
    public static final String TAG = StorageManager.class.getSimpleName();

    /**
     * Values 1 to 6 are the keys StorageFactory switches on, and callers pass them as the type
     * argument.
     */
    public static final int TYPE_MEMORY = 1;
    public static final int TYPE_SHARED_PREFERENCE = 2;
    public static final int TYPE_FILE = 3;
    public static final int TYPE_SQLITE = 4;
    public static final int TYPE_PROVIDER = 5;
    public static final int TYPE_PROVIDER_ALT = 6;

    private static volatile StorageManager instance;

    /**
     * Reused for every lookup until setConfig sets it to null, after which the next lookup builds
     * a new one.
     */
    private StorageFactory factory;
    private StorageConfig config;
    
    private StorageManager() {}
    
    public static StorageManager getInstance() {
        if(instance == null) {
        	instance = new StorageManager();
        }
        return instance;
    }

    /**
     * When a builder is passed, its own context and tables are used and the context argument is
     * ignored. Only the first call that finds no config has any effect.
     */
    public synchronized void init(Context context, StorageConfig.ConfigBuilder builder) {
        if (null == config) {
            if (null == builder) {
                builder = new StorageConfig.ConfigBuilder(context);
            }
            // Overwrites any type the caller set on the builder, but the factory never reads this
            // type because each lookup passes its own.
            builder.setType(TYPE_SQLITE|TYPE_PROVIDER|TYPE_PROVIDER_ALT);
            StorageConfig config = builder.build();
            setConfig(config);
        }
    }

    /**
     * Works like the two-argument form with no builder, so the config gets no tables.
     */
    public synchronized void init(Context context) {
        if (null == config) {
            StorageConfig.ConfigBuilder builder = new StorageConfig.ConfigBuilder(context);
            builder.setType(TYPE_SQLITE|TYPE_PROVIDER|TYPE_PROVIDER_ALT);
            StorageConfig config = builder.build();
            setConfig(config);
        }
    }

    private synchronized void setConfig(StorageConfig config){
        // A null config is rejected. Once a config is stored, later configs are dropped without
        // notice.
        if (null == config) {
            throw new IllegalArgumentException("DataProcessConfig is null!");
        }
        if (null == this.config) {
            this.config = config;
            // A factory made before init holds no config; the next lookup builds one with it.
            this.factory = null;
        }
    }

    /**
     * The factory is created lazily from whatever config exists at that moment; until init has
     * run, only the memory backend works.
     */
    private StorageBackend getStorage(int type) {
        // Without init the factory holds a null config, so a non-memory lookup throws
        // NullPointerException. Methods with a try block turn that into false or null, and the
        // others pass it on.
        if (null == factory) {
            this.factory = new StorageFactory(this.config);
        }
        return factory.getStorage(type);
    }

    public boolean registerDatabase(String dbName, int version, int type){
        // Storage is tested before AbstractStorage. Any other backend, or null from an unknown
        // type, gives false.
        StorageBackend storage = getStorage(type);
        if (storage instanceof Storage) {
            return ((Storage)storage).openDatabase(dbName, version);
        }
        else if (storage instanceof AbstractStorage) {
            return ((AbstractStorage)storage).openDatabase(dbName, version);
        }

        return false;
    }

    public void unRegisterTableOperation(String dbName, String table, int type){
        // Does nothing when the backend is neither a Storage nor an AbstractStorage.
        StorageBackend storage = getStorage(type);
        if (storage instanceof Storage) {
            ((Storage)storage).unregister(dbName, table);
        }
        else if (storage instanceof AbstractStorage) {
            ((AbstractStorage)storage).unregister(dbName, table);
        }
    }

    public void setSQLiteCreateOrOnUpgradeListener(String name, DatabaseHelper.ChangeListener listener){
        // The listener is set only when the SQLite backend is a Storage; otherwise the call is
        // ignored.
        StorageBackend storage = getStorage(TYPE_SQLITE);
        if (storage instanceof Storage) {
            ((Storage)storage).setListener(name, listener);
        }
    }

    public boolean isDatabaseExists(String name) {
        // The name is taken as a filesystem path, so a bare name is resolved against the process
        // working directory rather than the app's database folder.
        if (!TextUtils.isEmpty(name)){
            File file = new File(name);
            return file.exists();
        }

        return false;
    }

    /**
     * Calls deleteRecord on the SQLite backend and returns that result.
     */
    public boolean deleteRecord(String tableName, String recordKey) {
        // Both arguments must be non-empty; otherwise the method returns false without touching
        // the backend.
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(recordKey)){
            StorageBackend storage = getStorage(TYPE_SQLITE);
            if (storage instanceof Storage) {
                return ((Storage)storage).deleteRecord(tableName, recordKey);
            }
        }

        return false;
    }

    public boolean bindSqliteStorage(String dbName, String table, ResolverFilter filter) {
        // Any exception from the lookup or the registration is printed and reported as false.
        try {
            StorageBackend storage = getStorage(TYPE_SQLITE);
            if (storage instanceof Storage) {
                return ((Storage)storage).registerResolver(dbName, table, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isBindSqliteStorage(String tableName, String recordKey) {
        boolean rtn = false;
        try {
            StorageBackend storage = getStorage(TYPE_SQLITE);
            // A null backend makes isBound throw NullPointerException, which the catch turns into
            // false.
            rtn = storage.isBound(tableName, recordKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rtn;
    }

    public boolean bindContentProviderStorage(String uri, String table, ProviderHandler handler, boolean alt) {
        // When alt is true, TYPE_PROVIDER_ALT (6) is used; when false, TYPE_PROVIDER (5).
        int definedType = alt?TYPE_PROVIDER_ALT:TYPE_PROVIDER;

        try {
            StorageBackend storage = getStorage(definedType);
            if (storage instanceof AbstractStorage) {
                return ((AbstractStorage)storage).registerResolver(uri, table, handler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isBindContentProviderStorage(String tableName, String recordKey, boolean alt) {
        // Picks the type the same way as bindContentProviderStorage, and any failure reads as not
        // bound.
        int definedType = alt?TYPE_PROVIDER_ALT:TYPE_PROVIDER;
        boolean rtn = false;

        try {
            StorageBackend storage = getStorage(definedType);
            rtn = storage.isBound(tableName, recordKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rtn;
    }

    public boolean saveDbData(String tableName, String recordKey, Object value, int type){
        try {
            StorageBackend storage = getStorage(type);
            // AbstractStorage is checked first here, the reverse of registerDatabase. The Storage
            // branch looks the backend up a second time through getStorage.
            if (storage instanceof AbstractStorage) {
                return ((AbstractStorage)storage).insertRecord(tableName, recordKey, value);
            }
            else if (storage instanceof Storage) {
                return ((Storage)getStorage(type)).insertRecord(tableName, recordKey, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean updateDbData(String tableName, String recordKey, Object value, int type){
        try {
            StorageBackend storage = getStorage(type);
            if (storage instanceof AbstractStorage) {
                return ((AbstractStorage)storage).updateRecord(tableName, recordKey, value);
            }
            else if (storage instanceof Storage) {
                return ((Storage)getStorage(type)).updateRecord(tableName, recordKey, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public Object queryDbValue(String tableName, String recordKey, Object defValue, int type){
        // null comes back both when no backend matches and when a call throws, so callers cannot
        // tell either case apart from a null result of queryRecord.
        try {
            StorageBackend storage = getStorage(type);
            if (storage instanceof AbstractStorage) {
                return ((AbstractStorage)storage).queryRecord(tableName, recordKey, defValue);
            }
            else if (storage instanceof Storage) {
                return ((Storage)getStorage(type)).queryRecord(tableName, recordKey, defValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean deleteDbValue(String tableName, String recordKey, Object value, int type){
        try {
            StorageBackend storage = getStorage(type);
            if (storage instanceof AbstractStorage) {
                // The value is passed on as the third argument of deleteRecord for either backend
                // type.
                return ((AbstractStorage)storage).deleteRecord(tableName, recordKey, value);
            }
            else if (storage instanceof Storage) {
                return ((Storage)getStorage(type)).deleteRecord(tableName, recordKey, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean cleanDb(String tableName, String recordKey, int type){
        try {
            StorageBackend storage = getStorage(type);
            // AbstractStorage gets the two-argument deleteRecord, while Storage gets deleteTable
            // with the same arguments.
            if (storage instanceof AbstractStorage) {
                return ((AbstractStorage)storage).deleteRecord(tableName, recordKey);
            }
            else if (storage instanceof Storage) {
                return ((Storage)getStorage(type)).deleteTable(tableName, recordKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /********合辑内存数据操作***********/
    public boolean saveMemoryData(String key, Object value){
        // The memory branch of the factory never reads the config, so these calls work before
        // init.
        return getStorage(TYPE_MEMORY).save(key, value);
    }

    public Object getMemoryData(String key){
        return getStorage(TYPE_MEMORY).get(key);
    }

    public boolean deleteMemoryData(String key){
        return getStorage(TYPE_MEMORY).delete(key);
    }

    public boolean cleanMemoryData(){
        return getStorage(TYPE_MEMORY).clean();
    }

    /********合辑文件数据操作***********/
    public boolean saveFileData(String path, Object url){
        // FileStorage only validates here. save reports true for a non-empty path and a non-empty
        // String url without writing anything, get returns null, delete returns false and clean
        // returns true.
        return getStorage(TYPE_FILE).save(path, url);
    }

    public Object getFileData(String path){
        return getStorage(TYPE_FILE).get(path);
    }

    public boolean deleteFileData(String url){
        return getStorage(TYPE_FILE).delete(url);
    }

    public boolean cleanFileData(){
        return getStorage(TYPE_FILE).clean();
    }

    /********合辑SharedPreference数据操作***********/
    public boolean saveSharedPreferenceData(String key, Object value, int type){
        // TYPE_PROVIDER goes to storeValue on the provider backend and TYPE_SHARED_PREFERENCE goes
        // to the preferences backend. Any other type returns false.
        try {
            if(type == TYPE_PROVIDER) {
                return ((DbServiceStorage)getStorage(TYPE_PROVIDER)).storeValue(key, value);
            }
            else if (type == TYPE_SHARED_PREFERENCE) {
                return getStorage(TYPE_SHARED_PREFERENCE).save(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public Object getSharedPreferenceData(String key, Object defValue, int type){
        // Routes the same way as saveSharedPreferenceData. Any other type, or a thrown exception,
        // gives null rather than defValue.
        try {
            if(type == TYPE_PROVIDER) {
                return ((DbServiceStorage)getStorage(TYPE_PROVIDER)).fetchValue(key, defValue);
            }
            else if (type == TYPE_SHARED_PREFERENCE) {
                return getStorage(TYPE_SHARED_PREFERENCE).getWithDefault(key, defValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * For TYPE_PROVIDER this hands the delete to the provider backend, which holds no plain keys
     * and so reports false.
     */
    public boolean deleteSharedPreferenceData(String key, int type){
        try {
            // Any type other than TYPE_PROVIDER or TYPE_SHARED_PREFERENCE returns false.
            if(type == TYPE_PROVIDER) {
                return ((DbServiceStorage)getStorage(TYPE_PROVIDER)).delete(key);
            }
            else if (type == TYPE_SHARED_PREFERENCE) {
                return getStorage(TYPE_SHARED_PREFERENCE).delete(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * For TYPE_PROVIDER this hands the clean to the provider backend, which holds no plain keys
     * and so reports false.
     */
    public boolean cleanSharedPreferenceData(int type){
        try {
            // As with delete, any type other than these two returns false.
            if (type == TYPE_PROVIDER) {
                return ((DbServiceStorage)getStorage(TYPE_PROVIDER)).clean();
            }
            else if (type == TYPE_SHARED_PREFERENCE) {
                return getStorage(TYPE_SHARED_PREFERENCE).clean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
