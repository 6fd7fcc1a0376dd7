/*
 * Central singleton of the logging server. It owns a request counter, a per-instance session id
 * and the BiConfig store, sets up the SQLite-backed storage and background schedulers in init, and
 * turns each posted event into a GenerateBiTask run through EventLauncher. Named configurations
 * live as JSON in the extend table, one document per config name shaped as {configName: {key:
 * value}}, which is read and rewritten whole on each change. init must run before anything that
 * needs the context, since registerNetworkReceiver and the config scheduler use it. BIHelper,
 * BIService and BIBroadcastService all reach this class through getInstance.
 */
package com.bi.server;

import android.content.Context;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.bi.server.config.BiConfig;
import com.bi.server.config.ConfigScheduler;
import com.bi.server.database.BiStorage;
import com.bi.server.database.BiTable;
import com.bi.server.database.ConfigTableHandler;
import com.bi.server.database.DbSchema;
import com.bi.server.database.ExtendTable;
import com.bi.server.database.LogQuery;
import com.bi.server.dispatch.EventLauncher;
import com.bi.server.task.GenerateBiTask;
import com.bi.server.task.ScheduleManager;
import com.bi.server.test.NetworkReceiver;
import com.lib.storage.StorageManager;
import com.lib.tc.storage.provider.DatabaseHelper;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class BIManager {

    static final String TAG = "BIManager";

    private static BIManager instance;

    /**
     * Sequence number attached to each posted event; it changes only inside the synchronized post
     * methods, so every event of one instance gets a distinct, increasing value.
     */
    private volatile int requestCount = 0;

    /**
     * Holds URLs, flags, device id and extra HTTP headers; handed out by getConfigStore and
     * changed through the methods below, BIHelper and BIService.
     */
    private BiConfig configStore = new BiConfig();

    /**
     * Random id fixed for the life of this instance and attached to every posted event;
     * initConfigFull does not change it.
     */
    private String sessionId = UUID.randomUUID().toString();

    private Context context;

    private BIManager() {
        /**
         *Request序列每次创建实例时从0开始计数
         */
        requestCount = 0;
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static BIManager getInstance() {
        if (instance == null) {
            synchronized (BIManager.class) {
                if (instance == null) {
                    instance = new BIManager();
                }
            }
        }

        return instance;
    }

    public void init(Context context) {
        // Stored first because registerNetworkReceiver below and later initConfig calls read this
        // field.
        this.context = context;
        StorageManager.getInstance().init(context);
        StorageManager.getInstance().registerDatabase("common_bi.db", 1, 4);
        registerNetworkReceiver();
        // The listener's onCreate creates the bi, extend and bi_config tables, the same names
        // bound to handlers on the next lines.
        StorageManager.getInstance().setSQLiteCreateOrOnUpgradeListener("common_bi.db",new SQLiteDatabaseListenerImpl());
        StorageManager.getInstance().bindSqliteStorage("common_bi.db", "bi", new BiTable());
        StorageManager.getInstance().bindSqliteStorage("common_bi.db", "extend", new ExtendTable());
        StorageManager.getInstance().bindSqliteStorage("common_bi.db", "bi_config", new ConfigTableHandler());
        // Started last, after all three tables are bound to the database.
        ScheduleManager.getInstance().start();
    }

    private void registerNetworkReceiver() {
        IntentFilter intentFilter =
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkReceiver biReceiver = new NetworkReceiver();
        // Listens for connectivity-change broadcasts on the context saved in init.
        context.registerReceiver(biReceiver, intentFilter);
    }

    /**
     * 普通方式生成日志数据
     *
     * @param key      日志标识
     * @param strategy 策略
     * @param output   输出类型
     * @param format   封装方式
     * @param data     日志内容
     */
    public synchronized void postBI(String key, int strategy, int output, int format, String data) {
        // Pre-increment means the first event of an instance carries 1, the second 2, and so on;
        // synchronized keeps two concurrent posts from sharing a number.
        requestCount++;
        GenerateBiTask generateBiTask = new GenerateBiTask();
        // The false flag, zero timestamp and null binder mark a one-off event, in contrast to
        // postBeatBI.
        EventLauncher.launch(
                new GenerateBiTask.BiTaskParams(sessionId, requestCount, key, strategy, output, format, data, false, 0,
                        null),
                null, generateBiTask);
    }

    /**
     * 心跳方式生成日志数据
     *
     * @param strategy  策略
     * @param output    输出类型
     * @param format    封装方式
     * @param timestamp 心跳时间
     * @param data      日志内容
     */
    public synchronized void postBeatBI(IBinder binder, String key, int strategy, int output, int format,
            long timestamp, String data) {
        requestCount++;
        GenerateBiTask generateBiTask = new GenerateBiTask();
        // Differs from postBI only in passing true, the caller's timestamp and its binder in the
        // task params.
        EventLauncher.launch(
                new GenerateBiTask.BiTaskParams(sessionId, requestCount, key, strategy, output, format, data, true,
                        timestamp, binder),
                null, generateBiTask);
    }

    /**
     * 向数据库添加新的配置
     */
    public void putConfigValue(String configName, String key, String value) {

        // The key base_info bypasses the named config: the value goes to BiStorage.saveValue
        // whatever configName is.
        if (!TextUtils.isEmpty(key) && key.equals("base_info")) {
            BiStorage.saveValue(key, value);
            return;
        }

        try {
            // Only the first row returned for configName is used; any further rows are ignored.
            List<DbSchema.ExtendRow> extendRows = BiStorage.queryExtend(new LogQuery(true, false, false, configName));
            if (!extendRows.isEmpty()) {
                DbSchema.ExtendRow extendRow = extendRows.get(0);
                JSONObject back = new JSONObject(extendRow.json);
                // Throws if the stored JSON has no object under configName; the outer catch then
                // just prints it and the row is left unchanged.
                JSONObject jsonObj = back.getJSONObject(configName);
                boolean isJson = true;
                // Probes whether value parses as a JSON object; any parse failure simply marks it
                // as plain text.
                try {
                    new JSONObject(value);
                } catch (Exception e) {
                    isJson = false;
                }
                if (isJson) {
                    // Either way the value is stored as a string; a JSON object is re-serialized
                    // first, e.g. value {"a": 1} is stored as the string {"a":1}.
                    jsonObj.put(key, new JSONObject(value).toString());
                } else {
                    jsonObj.put(key, value);
                }
                // The whole outer document is written back, so the config's other keys survive.
                extendRow.json = back.toString();
                BiStorage.updateExtend(extendRow);
            } else {
                // First value for this name: a new row is saved whose JSON is {configName: {key:
                // value}}, with value stored as given and no JSON probe.
                JSONObject back = new JSONObject();
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(key, value);
                back.put(configName, jsonObj);
                BiStorage.saveExtend(new DbSchema.ExtendRow(configName, back.toString()));
            }
        } catch (Exception e) {
            // Every failure, including storage errors, is only printed; the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * 从数据库的配置中删除指定的键
     */
    public void removeConfigValue(String configName, String key) {
        try {
            List<DbSchema.ExtendRow> extendRows = BiStorage.queryExtend(new LogQuery(true, false, false, configName));
            // Nothing happens when no row exists for configName, and removing a key that is not
            // present leaves the JSON as it was.
            if (!extendRows.isEmpty()) {
                DbSchema.ExtendRow extendRow = extendRows.get(0);
                JSONObject back = new JSONObject(extendRow.json);
                JSONObject jsonObj = back.getJSONObject(configName);
                jsonObj.remove(key);
                extendRow.json = back.toString();
                BiStorage.updateExtend(extendRow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除配置
     */
    public void clearConfig(String configName) {
        // Unlike the lookups in this class, the query is built with its second flag set instead of
        // its first.
        BiStorage.deleteExtend(new LogQuery(false, true, false, configName));
    }

    /**
     * 获取配置
     *
     * @return configContent
     */
    public String getConfig(String configName) {
        // Fallback result when no row exists for configName or the stored JSON cannot be read.
        String configContent = "";
        try {
            List<DbSchema.ExtendRow> extendRows = BiStorage.queryExtend(new LogQuery(true, false, false, configName));
            if (!extendRows.isEmpty()) {
                DbSchema.ExtendRow extendRow = extendRows.get(0);
                JSONObject back = new JSONObject(extendRow.json);
                // Returns only the inner object, e.g. a row holding {"net":{"k":"v"}} for name net
                // gives {"k":"v"}.
                return back.getJSONObject(configName).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configContent;
    }

    public void clearAll() {
        BiStorage.deleteExtend(new LogQuery(false, true, false, ""));
    }

    /**
     * 获取配置存储实例
     *
     * @return configStore
     */
    public BiConfig getConfigStore() {
        return configStore;
    }

    public void addHttpHeader(String key, String value) {
        // Adds the pair to the config store's extra-info map; nothing is sent here.
        getConfigStore().getExtraInfo().put(key, value);
    }

    public Context getContext() {
        return context;
    }

    /**
     * @param isUseDomain           whether to use bi domain.
     * @param isUseNetConfigServer  whether to use config center.
     * @param biServer              bi server url.
     * @param testBiServer          test bi server url.
     */
    public void initConfig(boolean isUseDomain, boolean isUseNetConfigServer, String biServer, String
            testBiServer){
        Log.v(BIManager.TAG, "init config..." + "isUseDomain: " + isUseDomain + " isUseNetConfigServer: " +
                isUseNetConfigServer + " biServer: " + (TextUtils.isEmpty(biServer) ? "" : biServer) + " " +
                        "testBiServer: " + (TextUtils.isEmpty(testBiServer) ? "" : testBiServer));
        // Empty URLs keep whatever was set before, while the two flags below are always
        // overwritten.
        if(!TextUtils.isEmpty(biServer)) {
            configStore.setLogUrl(biServer);
        }
        if(!TextUtils.isEmpty(testBiServer)){
            configStore.setTestLogUrl(testBiServer);
        }
        configStore.setUseDomain(isUseDomain);
        configStore.setUseNetConfigServer(isUseNetConfigServer);
        if(isUseNetConfigServer) {
            // Uses the context saved by init, so init has to run first.
            ConfigScheduler.getInstance().start(context);
        }
    }

    /**
     * @param isUseDomain           whether to use bi domain.
     * @param isUseNetConfigServer  whether to use config center.
     * @param biServer              bi server url.
     * @param testBiServer          test bi server url.
     * @param sessionId             session id.
     * @param configUrl             config url.
     * @param channel               channel.
     * @param biConfigName          bi config name.
     */
    public void initConfigFull(boolean isUseDomain, boolean isUseNetConfigServer, String biServer, String
            testBiServer, String sessionId, String configUrl, String channel, String biConfigName){
        // Same steps as initConfig plus four optional fields, each applied only when non-empty;
        // the log line lists only the fields initConfig takes.
        Log.v(BIManager.TAG, "init config..." + "isUseDomain: " + isUseDomain + " isUseNetConfigServer: " +
                isUseNetConfigServer + " biServer: " + (TextUtils.isEmpty(biServer) ? "" : biServer) + " " +
                        "testBiServer: " + (TextUtils.isEmpty(testBiServer) ? "" : testBiServer));
        if(!TextUtils.isEmpty(biServer)) {
            configStore.setLogUrl(biServer);
        }
        if(!TextUtils.isEmpty(testBiServer)){
            configStore.setTestLogUrl(testBiServer);
        }
        if(!TextUtils.isEmpty(sessionId)){
            // This session id goes to the config store; the sessionId field attached to posted
            // events stays the UUID from construction.
            configStore.setSessionId(sessionId);
        }
        if(!TextUtils.isEmpty(configUrl)){
            configStore.setConfigUrl(configUrl);
        }
        if(!TextUtils.isEmpty(channel)){
            configStore.setChannel(channel);
        }
        if(!TextUtils.isEmpty(biConfigName)){
            configStore.setBiConfigName(biConfigName);
        }
        configStore.setUseDomain(isUseDomain);
        configStore.setUseNetConfigServer(isUseNetConfigServer);
        if(isUseNetConfigServer) {
            ConfigScheduler.getInstance().start(context);
        }
    }

    /**
     * 数据库操作监听者
     */
    private class SQLiteDatabaseListenerImpl implements DatabaseHelper.ChangeListener {

        /**
         * Every statement uses IF NOT EXISTS, so running it against a database that already has
         * these tables leaves them and their data intact.
         */
        @Override
        public void onCreate(SQLiteDatabase database) {
            // The bi table stores a url, strategy, apiVersion and appender beside JSON text, keyed
            // by an autoincrement id.
            database.execSQL("Create table if not exists " + "bi" + " ("
                    + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "url" + " TEXT,"
                    + "strategy" + " INTEGER, "
                    + "apiVersion" + " INTEGER, "
                    + "appender" + " INTEGER, "
                    + "json" + " TEXT "
                    + ")");

            // extend holds the named-config JSON documents that putConfigValue, getConfig and the
            // other config methods read and write through BiStorage.
            database.execSQL("Create table if not exists " + "extend" + " ("
                    + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "extendKey" + " TEXT,"
                    + "json" + " TEXT "
                    + ")");
            database.execSQL("Create table if not exists " + "bi_config" + " ("
                    + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "configKey" + " TEXT,"
                    + "json" + " TEXT "
                    + ")");
            database.execSQL("Create table if not exists " + "bi_config" + " ("
                    + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "configKey" + " TEXT,"
                    + "json" + " TEXT "
                    + ")");
        }

        /**
         * 数据库的版本升级
         *
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
