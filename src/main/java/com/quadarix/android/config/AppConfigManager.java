/*
 * Keeps one shared instance that holds the Android Context and a cached config string for plugin
 * loading. getConfigJson and getPrivateConfigJson look their values up through AppConfig using
 * that context. runEvent hands a LoadPluginTask to the core event helper, and that task reads both
 * strings back through this instance, so setContext has to run first.
 */
package com.quadarix.android.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lib.core.CoreInitializer;
import com.lib.trans.event.EventParams;
import com.quadarix.android.config.result.ConfigResult;
import com.quadarix.android.config.task.LoadPluginTask;
import com.quadarix.android.config.util.AppConfig;

public class AppConfigManager {

    static final String TAG = "AppConfigManager";

    private Context context;

    static AppConfigManager instance = null;

    String configJson="";

    private AppConfigManager() {

    }

    /**
     * The second null test inside the lock keeps two threads that both saw null from each creating
     * an instance.
     */
    public static AppConfigManager getInstance() {
        if (null == instance) {
            synchronized (AppConfigManager.class) {
                if (null == instance)
                    instance = new AppConfigManager();
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * An empty cache is refilled, first from getConfigPath and then from getAppConfigPath. A
     * non-empty value is kept until setConfigJson replaces it, so setting an empty string makes
     * the next call look it up again.
     */
    public synchronized String getConfigJson() {
        if (TextUtils.isEmpty(configJson)) {
            configJson = AppConfig.getConfigPath(context);
            if (TextUtils.isEmpty(configJson)) {
                Log.v(TAG, "using the assets config file");
                configJson = AppConfig.getAppConfigPath(context);
            }
        }
        return configJson;
    }

    public void setConfigJson(String json) {
        this.configJson = json;
    }


    public String getPrivateConfigJson() {
        String pri_json = AppConfig.getPriConfigPath(context);
        if (TextUtils.isEmpty(pri_json)) {
            pri_json = AppConfig.getAppConfigPath(context);
        }
        return pri_json;
    }

    public void runEvent(EventParams.Feedback callback) {
        EventParams params = new EventParams("", callback, EventParams.Priority.NORMAL, new LoadPluginTask());
        params.setType(-1);
        CoreInitializer.getEventHelper().executeLinkedEvent(params);
    }



    /**
     * 获取 sever 端配置文件
     */
    public void fetchConfig() {
        AppConfig.sendGetRequest("", new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(final int taskType, String resultInfo, boolean success, final T data) {
                if (success) {
                    // On success the delivered data must be a ConfigResult, otherwise this cast
                    // throws ClassCastException.
                    ConfigResult result = (ConfigResult) data;
                    if (result.status != null) {
                        switch (result.status) {
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

}
