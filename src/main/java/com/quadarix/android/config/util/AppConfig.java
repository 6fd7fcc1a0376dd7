/*
 * Reads config texts through FileUtils. Two come from ConfigManager.CONFIG_DIR: the current file,
 * under ConfigManager's file name, and the previous one, under PRI_CONFIG_FILE_NAME. The third is
 * read from assets under the same ConfigManager file name. sendGetRequest hands the URL, the
 * feedback and six chain tasks to RequestUtils.getRequest in the order the chain runs them.
 */
package com.quadarix.android.config.util;

import android.content.Context;

import com.lib.core.config.ConfigManager;
import com.lib.io.FileUtils;
import com.lib.request.RequestUtils;
import com.lib.trans.event.EventParams;
import com.quadarix.android.config.task.CheckChangedTask;
import com.quadarix.android.config.task.CompareConfigTask;
import com.quadarix.android.config.task.DownloadPluginTask;
import com.quadarix.android.config.task.FinalizeConfigTask;
import com.quadarix.android.config.task.RefreshPluginTask;
import com.quadarix.android.config.task.ValidateConfigTask;

/**
 * Reads the app config texts: the downloaded one and the previous one in the private config
 * directory, and the one shipped in assets; and fetches the server's config through the update
 * chain. The getters return the file's text, empty when there is none.
 */
public class AppConfig {
    /**
     * Only getPriConfigPath reads this name, within ConfigManager's config directory.
     */
    public static final String PRI_CONFIG_FILE_NAME = "pri_app_config.json";

    public static String getConfigPath(Context context) {
        return FileUtils.readDirFile(context, ConfigManager.CONFIG_DIR, ConfigManager.CONFIG_FILE_NAME);
    }

    public static String getPriConfigPath(Context context) {
        return FileUtils.readDirFile(context, ConfigManager.CONFIG_DIR, PRI_CONFIG_FILE_NAME);
    }

    public static String getAppConfigPath(Context context) {
        return FileUtils.readAssetText(context, ConfigManager.CONFIG_FILE_NAME);
    }

    /**
     * Requests the server config and runs it through compare, check, download, validate, refresh
     * and finalize; the feedback gets the ConfigResult.
     */
    public static void sendGetRequest(String url, EventParams.Feedback feedback) {
        // Each request gets new task instances, so no task state carries over from one request to
        // the next.
        RequestUtils.getRequest(url, feedback, new CompareConfigTask(), new CheckChangedTask(),
                new DownloadPluginTask(), new ValidateConfigTask(), new RefreshPluginTask(), new FinalizeConfigTask());
    }
}
