/*
 * Carries a Context, an integer type and a list of table descriptors from ConfigBuilder into the
 * config. The builder's setters chain, and build copies the three fields by reference, so later
 * changes to the tables list show in the config.
 */
package com.lib.storage;

import android.content.Context;

import java.util.List;

/**
 * 数据存储组件配置类
 */
public class StorageConfig {
    public static final String TAG = StorageConfig.class.getSimpleName();

    private int type;
    private Context context;
    public List<Table> tables;
    private StorageConfig(ConfigBuilder builder){
        this.type = builder.type;
        this.context = builder.context;
        this.tables = builder.tables;
    }

    public Context getContext() {
        return context;
    }

    public int getType() {
        return type;
    }
    /**
     * Holds a table name and a version number, with no checks on either.
     */
    public static class Table {
        public String name;
        public int version;
    }
    /**
     * 构造器
     */
    public static class ConfigBuilder {
        public List<Table> tables;
        /**
         * Stays 0 if setType is never called.
         */
        private int type;
        private Context context;
        public ConfigBuilder(Context context) {
            this.context = context;
        }

        public ConfigBuilder setTables(List<Table> tables) {
            this.tables = tables;
            return this;
        }

        public ConfigBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public StorageConfig build() {
            return new StorageConfig(this);
        }
    }
}
