/*
 * Plain data holder for the library's parsed configuration, with one nested class per config
 * section. ConfigParser fills a fresh instance from JSON, and ConfigManager keeps it as the
 * current config. CoreInitializer reads the image and storage sections once and then sets them to
 * null. Field defaults remain in place for keys the parser does not read.
 */
package com.lib.core.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppConfig {

    public String code = "";
    public String version = "";

    public ImageConfig imageConfig = new ImageConfig();
    public FileConfig fileConfig = new FileConfig();
    public LogConfig logConfig = new LogConfig();
    public StorageConfig storageConfig = new StorageConfig();
    public ModuleConfig moduleConfig = new ModuleConfig();
    public Router routerConfig = new Router();

    public static class StorageConfig {
        public List<Database> databases = new ArrayList<>();

        public static class Database {
            public String name;
            public int version;
        }
    }

    public static class ModuleConfig {
        public boolean useCenterModule;
        /**
         * Keyed by each module's id; a repeated id in the JSON keeps the later entry.
         */
        public Map<Integer, ModuleInfo> modulesById = new HashMap<>();

        public static class ModuleInfo {
            public int id;
            public String name;
            public String className;
            public int icon;
            public boolean enabled;
            public boolean defaultModule;
            public boolean plugin;
        }
    }

    public static class ImageConfig {
        public boolean useBackground;
        public int memoryCacheSize;
        public int discCacheSize;
        public boolean cacheInMemory;
        public boolean cacheOnDisc;
        public int roundPixels;
        public int fadeMode;
        public int diskCacheMode;
        public int loadingStyle;
        /**
         * The only image field with a non-false default, though ConfigParser overwrites it with
         * false when the isEnabledRound key is absent.
         */
        public boolean enabledRound = true;
    }

    public static class FileConfig {
        public String path;
    }

    public static class LogConfig {
        public boolean showAllInfo;
        public boolean fileAppender;
        public boolean consoleAppender;
        public int developModel;
        public int fileCount;
        public String outputDateFormat;
        public int outLogFormat;
    }

    public static class Router {
        /**
         * Both router maps share keys: each page id and each whole link string maps to its
         * activity class name here and to its module id in the next map.
         */
        public HashMap<String, String> activityByPage = new HashMap<>();
        public HashMap<String, Integer> moduleIdByPage = new HashMap<>();
        public List<RouterModule> modules = new ArrayList<>();
        /**
         * Holds every colon-separated piece of every link from all modules, with duplicates
         * collapsed.
         */
        public Set<String> linkTokens = new HashSet<>();

        public static class RouterModule {
            /**
             * Stays -1 when the router entry gives no moduleId.
             */
            public int moduleId = -1;
            public List<ActivityEntry> activities = new ArrayList<>();
        }

        public static class ActivityEntry {
            public String activityClass = "";
            public List<String> pages = new ArrayList<>();
            public List<String> links = new ArrayList<>();
        }
    }
}
