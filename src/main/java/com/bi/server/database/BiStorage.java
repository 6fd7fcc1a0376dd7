package com.bi.server.database;

import android.text.TextUtils;

import com.lib.storage.StorageManager;

import java.util.List;

/**
 * This is a common class used to operate the database for update、delete、insert、query
 *
 */
public class BiStorage {
 
    /**
     * Save the strategy to the database by the dataResolver.
     * 
     * @param mapItem
     */
    public static void saveStrategy(DbSchema.StrategyRow mapItem) {
        // Every call passes 4 as the storage mode to StorageManager; it must match across save,
        // query, update and delete for the same table.
        StorageManager.getInstance().saveDbData(DbSchema.DB_NAME,
                DbSchema.TABLE_BI, mapItem, 4);
    }

    /**
     * This is used to get the strategy's version.
     * 
     * @return
     */
    public static int getStrategyVersion(LogQuery query) {
        // The cast to Integer throws NullPointerException on unboxing if the query returns null.
        return (Integer) StorageManager.getInstance().queryDbValue(
                DbSchema.DB_NAME, DbSchema.TABLE_BI, query, 4);
    }

    /**
     * Query the strategies saved in the database.
     * 
     * @param query
     * @return
     */
    public static List<DbSchema.StrategyRow> getStrategies(LogQuery query) {
        // The unchecked cast trusts the table filter to return a list of StrategyRow; a mismatch
        // only fails when an element is used.
        return (List<DbSchema.StrategyRow>) StorageManager.getInstance().queryDbValue(
                DbSchema.DB_NAME, DbSchema.TABLE_BI, query, 4);
    }

    /**
     * Query the strategy's business key in the database.
     * 
     * @param query
     * @return
     */
    public static List<String> getStrategyKeys(LogQuery query) {
        // Same table and call as getStrategies; the LogQuery decides whether rows or keys come
        // back.
        return (List<String>) StorageManager.getInstance().queryDbValue(
                DbSchema.DB_NAME, DbSchema.TABLE_BI, query, 4);
    }

    /**
     * Delete the strategy from the database.
     * 
     * @param query
     */
    public static void deleteStrategy(LogQuery query) {
        StorageManager.getInstance().deleteDbValue(DbSchema.DB_NAME,
                DbSchema.TABLE_BI, query, 4);
    }

    /**
     * Save the extend data to the database.
     * 
     * @param extendItem
     */
    public static void saveExtend(DbSchema.ExtendRow extendItem) {
        StorageManager.getInstance().saveDbData(DbSchema.DB_NAME,
                DbSchema.TABLE_EXTEND, extendItem, 4);
    }

    /**
     * Update the extend data.
     * 
     * @param extendItem
     */
    public static void updateExtend(DbSchema.ExtendRow extendItem) {
        StorageManager.getInstance().updateDbData(DbSchema.DB_NAME,
                DbSchema.TABLE_EXTEND, extendItem, 4);
    }

    /**
     * Query the extend value by the extend key(the business type key).
     * 
     * @param query
     * @return
     */
    public static List<DbSchema.ExtendRow> queryExtend(LogQuery query) {
        // The extend table's filter answers a records query with a list of ExtendRow.
        return (List<DbSchema.ExtendRow>) StorageManager.getInstance().queryDbValue(DbSchema.DB_NAME, DbSchema.TABLE_EXTEND,
                query, 4);
    }

    /**
     * Delete the extend data by the extendkey(the business type key).
     * 
     * @param query
     */
    public static void deleteExtend(LogQuery query) {
        StorageManager.getInstance().deleteDbValue(DbSchema.DB_NAME,
                DbSchema.TABLE_EXTEND, query, 4);
    }

    /**
     * Save the config data
     * @param biConfig the biConfig info
     */
    public static void saveConfig(DbSchema.ConfigRow biConfig){
        StorageManager.getInstance().saveDbData(DbSchema.DB_NAME,
                DbSchema.TABLE_BI_CONFIG, biConfig, 4);
    }

    /**
     * Update the biConfig
     * @param biConfig
     */
    public static void updateConfig(DbSchema.ConfigRow biConfig){
        StorageManager.getInstance().updateDbData(DbSchema.DB_NAME,
                DbSchema.TABLE_BI_CONFIG, biConfig, 4);
    }

    /**
     * Query the biConfig
     * @param query
     * @return
     */
    public static Object queryConfig(LogQuery query){
        // For the config table the filter returns a List of ConfigRow, or null when the query is
        // not flagged for query.
        return StorageManager.getInstance().queryDbValue(DbSchema.DB_NAME, DbSchema.TABLE_BI_CONFIG,
                query, 4);
    }

    /**
     * Delete the biConfig
     * @param query
     */
    public static void deleteConfig(LogQuery query){
        StorageManager.getInstance().deleteDbValue(DbSchema.DB_NAME,
                DbSchema.TABLE_BI_CONFIG, query, 4);
    }

    /**
     * Save the value to the memory firstly and also to the shardPreferences for adding another copy int the persistence disk
     * @param key
     * @param value
     */
    public static void saveValue(String key,String value){
        // Empty keys or values are ignored, so an empty string can never be saved.
        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
            StorageManager.getInstance().saveMemoryData(key,value);
            // The memory copy is written first; the preference copy uses mode 2, which loadValue
            // must match.
            StorageManager.getInstance().saveSharedPreferenceData(key,value, StorageManager.TYPE_SHARED_PREFERENCE);
        }
    }

    /**
     * Load the value from the memory firstly and read the value from the shardPreferences.
     * @param key
     * @return
     */
    public static String loadValue(String key){
        String value = "";
        if(TextUtils.isEmpty(key)){
            return value;
        }

        // Memory wins over the preferences, so a value saved in this process is read without
        // touching disk.
        Object object = StorageManager.getInstance().getMemoryData(key);
        if(object != null){
            value = (String)object;
        }else {
            // The empty string is passed as the default when the key is missing.
            object = StorageManager.getInstance().getSharedPreferenceData(key,
                    value,
                    2);
            if(object != null){
                value = (String)object;
            }
        }
        return value;
    }
}
