/*
 * Holds the names shared by the BI storage code: the database file and version, and three tables
 * with their columns (bi for strategies, extend for per-type extra data, bi_config for key/JSON
 * config). It also defines an SDK version enum with int codes and the plain row holders that
 * BiStorage passes to StorageManager and that ConfigTableHandler reads and writes. Row holders
 * carry no logic, and fields a constructor does not set keep Java defaults.
 */
package com.bi.server.database;

import android.os.IBinder;

import java.util.List;

/**
 * This is used to describe the database schema info for the provider file handler to query and insert the data
 *
 */
public class DbSchema {
    /**
     * BiStorage passes this name together with the table name on every strategy, extend and config
     * operation.
     */
    public static final String DB_NAME = "common_bi.db";

    public static final int DB_VERSION = 1;

    public static final String TABLE_BI = "bi";
    public static final String COL_ID = "id";
    public static final String COL_URL = "url";
    public static final String COL_STRATEGY = "strategy";
    public static final String COL_API_VERSION = "apiVersion";
    public static final String COL_APPENDER = "appender";
    public static final String COL_JSON = "json";

    public static final String TABLE_EXTEND = "extend";
    public static final String EXTEND_COL_ID = "id";
    public static final String COL_EXTEND_KEY = "extendKey";
    public static final String EXTEND_COL_JSON = "json";

    public static final String TABLE_BI_CONFIG = "bi_config";
    /**
     * COL_ID, EXTEND_COL_ID and CONFIG_COL_ID all hold "id", and the three json column names all
     * hold "json", so ConfigTableHandler's use of COL_ID names the same column as CONFIG_COL_ID.
     */
    public static final String CONFIG_COL_ID = "id";
    public static final String COL_CONFIG_KEY = "configKey";
    public static final String CONFIG_COL_JSON = "json";


    public enum SdkVersion {
        BISDK_DEF(0),
        BISDK_1(1),
        BISDK_2(2);

        private SdkVersion(int v) {
            this.code = v;
        }

        private int code;

        /**
         * Unknown codes fall back to BISDK_2, so fromCode(7) and fromCode(-1) both return BISDK_2,
         * and a round trip through toCode gives back the input only for 0, 1 and 2.
         */
        public static SdkVersion fromCode(int code) {
            switch (code) {
                case 0:
                    return BISDK_DEF;
                case 1:
                    return BISDK_1;
                case 2:
                    return BISDK_2;
                default:
                    return BISDK_2;
            }
        }

        /**
         * The switch returns the same number passed to each constant's constructor; a null version
         * throws NullPointerException from the enum switch before any case is tried.
         */
        public static int toCode(SdkVersion version) {
            switch (version){
                case BISDK_DEF:
                    return 0;
                case BISDK_1:
                    return 1;
                case BISDK_2:
                    return 2;
                default:
                    return 2;
            }
        }
    }

    /**
     * The bi strategy for the data sent to the server
     *
     */
    public static class StrategyRow {
        public IBinder binder;
        public String data;
        public long timestamp;
        public int type;
        public int schedule;
        public int maxCount;
        public String name;
        public String eventId;
        public boolean immediate;//Upload at once;
        public int priority;
        /**
         * No constructor sets tags, so it stays null unless assigned directly.
         */
        public List<String> tags;

        /**
         * Each overload fills a different subset of fields; this one leaves type, schedule,
         * maxCount and priority at 0, immediate false, and binder and name null.
         */
        public StrategyRow(String eid, String data) {
            this.eventId = eid;
            this.data = data;
        }

        public StrategyRow(int type, String eid, String data, int schedule,
                           int maxCount, int priority) {
            this.type = type;
            this.eventId = eid;
            this.data = data;
            this.schedule = schedule;
            this.maxCount = maxCount;
            this.priority = priority;
        }

        public StrategyRow(int type, String eid, String data) {
            this.type = type;
            this.eventId = eid;
            this.data = data;
        }

        public StrategyRow(String eid, String data, long timestamp) {
            this.eventId = eid;
            this.data = data;
            this.timestamp = timestamp;
        }

        public StrategyRow(String eid, String data, int count, String name,
                           int priority) {
            this.eventId = eid;
            this.data = data;
            this.maxCount = count;
            this.name = name;
            this.priority = priority;
        }

        public StrategyRow(String eid, String data, int schedule, int count,
                           String name, boolean isSend, int priority) {
            this.eventId = eid;
            this.data = data;
            this.schedule = schedule;
            this.maxCount = count;
            this.name = name;
            this.immediate = isSend;
            this.priority = priority;
        }

        public StrategyRow(String eid, String data, long time,
                           int schedule, int count, boolean isSend, int priority,
                           IBinder binder) {
            this.eventId = eid;
            this.data = data;
            this.timestamp = time;
            this.schedule = schedule;
            this.maxCount = count;
            this.immediate = isSend;
            this.priority = priority;
            this.binder = binder;
        }

    }

    /**
     * A row of the extend table
     */
    public static class ExtendRow {
        public int id;
        public String key;
        public String json;

        /**
         * id is not set here, so a new ExtendRow carries 0 until something assigns it.
         */
        public ExtendRow(String key, String json) {
            this.key = key;
            this.json = json;
        }
    }

    /**
     * A row of the bi_config table
     *
     */
    public static class ConfigRow{
        public int id;
        public String key;
        public String json;

        /**
         * ConfigTableHandler writes key into configKey and json into the json column, and rebuilds
         * rows with this constructor, so id stays 0 on every row it returns.
         */
        public ConfigRow(String key,String json){
            this.key = key;
            this.json = json;
        }
    }
}
