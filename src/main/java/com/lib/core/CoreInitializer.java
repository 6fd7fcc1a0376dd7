/*
 * Starts the library once per process from one of three config sources: the stored or bundled
 * config file, a JSON string, or a ready AppConfig. Each entry point first fills ConfigManager's
 * current config. It then builds the image loader's options from the config's image section and
 * registers databases from its storage section. Both of those steps read whatever config
 * ConfigManager holds at that moment, so the config must be in place first. The remaining static
 * methods hand out the shared singletons of other components.
 */
package com.lib.core;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lib.core.config.AppConfig;
import com.lib.core.config.ConfigManager;
import com.lib.core.module.ModuleManager;
import com.lib.core.router.RouterManager;
import com.lib.tc.image.DisplayOptions;
import com.lib.tc.image.ImageLoaderConfig;
import com.lib.storage.StorageConfig;
import com.lib.storage.StorageManager;
import com.lib.trans.event.EventHelper;

public class CoreInitializer {

    /**
     * Set before any setup step runs, so only the first init call of any kind does work. Later
     * calls, including ones with a different config, return at once, even if the first call threw
     * partway.
     */
    private static boolean initialized = false;

    public static void init(Context context) {
        if (!initialized) {
            initialized = true;
            loadConfigFiles(context);
            applyImageConfig(context);
            registerDatabases(context);
        }
    }

    public static void initFromJson(Context context, String configJson) {
        if (!initialized) {
            initialized = true;
            loadConfigJson(context, configJson);
            applyImageConfig(context);
            registerDatabases(context);
        }
    }

    public static void initWithConfig(Context context, AppConfig appConfig) {
        if (!initialized) {
            initialized = true;
            setConfig(context, appConfig);
            applyImageConfig(context);
            registerDatabases(context);
        }
    }

    private static void loadConfigFiles(Context context) {
        ConfigManager.getInstance().load(context);
    }

    private static void loadConfigJson(Context context, String configJson) {
        ConfigManager.getInstance().loadFromJson(context, configJson);
    }

    private static void setConfig(Context context, AppConfig appConfig) {
        ConfigManager.getInstance().setConfig(context, appConfig);
    }

    private static void applyImageConfig(Context context) {
        // Clearing the section at the end means this can run once per loaded config. The one-time
        // guard in the init methods keeps a second call from reaching a null section.
        AppConfig.ImageConfig imageConfig = ConfigManager.getInstance().getConfig().imageConfig;

        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        builder.setCacheInMemory(imageConfig.cacheInMemory);
        builder.setCacheOnDisc(imageConfig.cacheOnDisc);
        builder.setMemoryCacheSize(imageConfig.memoryCacheSize);
        builder.setDiscCacheSize(imageConfig.discCacheSize);
        builder.setRoundPixels(imageConfig.roundPixels);
        builder.setEnabledRound(imageConfig.enabledRound);
        builder.setUseBackground(imageConfig.useBackground);
        builder.setLoadingStyle(imageConfig.loadingStyle);
        builder.setFadeMode(imageConfig.fadeMode);
        builder.setDiskCacheMode(imageConfig.diskCacheMode);

        DisplayOptions.getInstance().init(context, builder.build());

        // Drops the image section once its values are copied into the loader, so later readers of
        // the config see null here.
        ConfigManager.getInstance().getConfig().imageConfig = null;
    }

    private static void registerDatabases(Context context) {
        AppConfig.StorageConfig storageConfig = ConfigManager.getInstance().getConfig().storageConfig;

        StorageConfig.ConfigBuilder builder = new StorageConfig.ConfigBuilder(context);
        // The builder is created from the context alone; the storage section supplies only the
        // databases registered below.
        StorageManager.getInstance().init(context, builder);

        // Each listed database is registered by name and version; an empty list registers none.
        for (AppConfig.StorageConfig.Database database : storageConfig.databases) {
            StorageManager.getInstance().registerDatabase(database.name, database.version, 4);
        }

        ConfigManager.getInstance().getConfig().storageConfig = null;
    }

    public static PackageInfo getPackageInfo(Context context) {
        // Returns null when the package manager lookup throws; the stack trace is printed and the
        // caller must check for null.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 16384);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static EventHelper getEventHelper() {
        return EventHelper.getInstance();
    }

    /** The storage manager, under the name the memory-data callers use. */
    public static StorageManager getInstance() {
        return getStorageManager();
    }

    public static StorageManager getStorageManager() {
        return StorageManager.getInstance();
    }

    public static RouterManager getCoreManager() {
        return RouterManager.getInstance();
    }

    public static ConfigManager getConfigManager() {
        return ConfigManager.getInstance();
    }

    public static ModuleManager getModuleManager() {
        return ModuleManager.getInstance();
    }
}
