/*
 * Keeps the process-wide current AppConfig and the raw text it came from. Sources are the
 * downloaded config file, the bundled asset, a JSON string, or a caller's object. Each text source
 * is parsed into a fresh AppConfig that replaces the current one only if parsing succeeds, so a
 * bad source leaves the old config in place. The stored context is the one the file-writing task
 * uses, so a load or set call must run before that task.
 */
package com.lib.core.config;

import android.content.Context;
import android.text.TextUtils;

import com.lib.io.FileUtils;
import com.lib.service.Logger;

public class ConfigManager {

    private static final String TAG = "ConfigManager";

    public static final String CONFIG_FILE_NAME = "app_config.json";
    public static final String CONFIG_DIR = "config";

    private static ConfigManager instance;

    /**
     * Holds the config file's text content, not a path.
     */
    private String configText = "";

    private Context context;
    private AppConfig config = new AppConfig();

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private ConfigManager() {
    }

    public void load(Context context) {
        Logger.getInstance().log(TAG, "load config file begin");
        this.context = context;
        // A downloaded copy in the config directory wins over the asset bundled with the app.
        configText = FileUtils.readDirFile(context, CONFIG_DIR, CONFIG_FILE_NAME);
        boolean download = true;
        if (TextUtils.isEmpty(configText)) {
            download = false;
            configText = FileUtils.readAssetText(context, CONFIG_FILE_NAME);
        }
        boolean flag = parseConfig(configText);
        // 校验内容,读取assets中的
        if (download && !flag) {
            Logger.getInstance().log(TAG, "the download " + CONFIG_FILE_NAME + " file's content is not correct");
            // After a failed download parse, configText ends up holding the asset text; if the
            // asset also fails to parse, the current config is kept unchanged.
            configText = FileUtils.readAssetText(context, CONFIG_FILE_NAME);
            parseConfig(configText);
        }
        Logger.getInstance().log(TAG, "load config file end");
    }

    public void loadFromJson(Context context, String jsonContent) {
        this.context = context;
        parseConfig(jsonContent);
    }

    public void reload(Context context) {
        configText = FileUtils.readDirFile(context, CONFIG_DIR, CONFIG_FILE_NAME);
        // An empty or missing file keeps the current config, though configText now holds the empty
        // read; unlike load, no asset fallback is tried here.
        if (!TextUtils.isEmpty(configText)) {
            // The previous config's modules are cleared only once the parse succeeds, so a
            // failed parse leaves the current config intact.
            AppConfig previous = config;
            if (parseConfig(configText)) {
                previous.moduleConfig.modulesById.clear();
            }
        }
    }

    public void setConfig(Context context, AppConfig appConfig) {
        // Only the first context is kept; later calls replace the config but not the context.
        if (this.context == null) {
            this.context = context;
        }
        this.config = appConfig;
    }

    private boolean parseConfig(String content) {
        AppConfig parsed = new AppConfig();
        boolean result = ConfigParser.parse(parsed, content);
        if (result) {
            setConfig(context, parsed);
        }
        return result;
    }

    public AppConfig getConfig() {
        return config;
    }

    public String getConfigText() {
        return configText;
    }

    public Context getContext() {
        return context;
    }
}
