/*
 * Cleans up plugin files left by the previous config and installs the newly fetched config JSON,
 * as one step of the config task chain that shares a ConfigResult. doTask reads the status set by
 * earlier tasks and stops on a listed error. Otherwise it parses the config at the private config
 * path and compares its plugins with result.localConfig and result.remoteConfig. It deletes the
 * apk, extracted folder and dex of each plugin found in neither. Finally it keeps the current
 * app_config.json as pri_app_config.json and writes result.rawJson as the new app_config.json.
 */
package com.quadarix.android.config.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renleria.loader.info.PluginInfo;
import com.renleria.loader.plugin.PluginFileUtils;
import com.lib.io.FileUtils;
import com.quadarix.android.config.AppConfigManager;
import com.quadarix.android.config.ConfigParseException;
import com.quadarix.android.config.result.AppConfigData;
import com.quadarix.android.config.result.ConfigResult;
import com.quadarix.android.config.util.AppConfig;
import com.quadarix.android.config2.PluginConfigParser;

import java.io.File;
import java.io.IOException;

public class RefreshPluginTask extends BaseConfigTask {

    static final String TAG = "RefreshPluginTask";

    @Override
    public boolean doTask() {
        boolean need_work = true;
        // An unchanged config returns true at once; listed errors return false and stop the chain.
        if (super.doTask()) {
            need_work = true;
        } else {

            ConfigResult.ConfigStatus status = result.status;

            if (status != null) {
                if (status != null) {
                    // ERROR_REFRESH is not listed here, so a status of ERROR_REFRESH, SUCCESS or
                    // null goes on to the cleanup.
                    switch (status) {
                        case ERROR_HTTP:
                        case ERROR_JSON_PARSER:
                        case ERROR_DOWN_APK:
                        case ERROR_NO_SPACE:
                        case ERROR_VALIDATE:
                            need_work = false;
                            break;
                        default:
                            break;
                    }
                }
            }

            if (!need_work) {
                return false;
            }

            // The private config path holds the previous config; with no previous config nothing
            // is cleaned up or replaced.
            String jsonPath = AppConfig.getPriConfigPath(AppConfigManager.getInstance().getContext());
            if (!TextUtils.isEmpty(jsonPath)) {
                //开始解析
                try {
                    // A ConfigParseException thrown here skips both the deletions and the file
                    // swap below.
                    AppConfigData configData = PluginConfigParser.parseAppConfig(jsonPath);
                    String apkPath = AppConfigManager.getInstance().getContext().getFilesDir().getAbsolutePath() + File.separator + "plugins" + File.separator + "apk";
                    String optPath = AppConfigManager.getInstance().getContext().getFilesDir().getAbsolutePath() + File.separator + "plugins" + File.separator + "opt";
                    // Removes files for plugins of the previous config that appear in neither the
                    // local nor the remote config, matched by name and version.
                    for (PluginInfo p : configData.plugins) {
                        boolean in = false;
                        //存在则不删除
                        for (PluginInfo r : result.localConfig.plugins) {
                            // Example: the previous config lists a/2, local has a/1 and remote has
                            // a/3, so in stays false and a2.apk, folder a2 and a2.dex are removed.
                            if (p.name.equals(r.name) && p.version.equals(r.version)) {
                                in = true;
                                break;
                            }
                        }

                        for (PluginInfo r : result.remoteConfig.plugins) {
                            if (p.name.equals(r.name) && p.version.equals(r.version)) {
                                in = true;
                                break;
                            }
                        }

                        if (!in) {
                            //删除apk
                            File apkDir = new File(apkPath);
                            File file = new File(apkPath + File.separator + p.name + p.version + ".apk");
                            // Each delete is checked against the canonical base dir so names
                            // cannot resolve outside the plugin folders.
                            if (isInDir(apkDir, file) && file.exists()) {
                                file.delete();
                            }

                            //删除插件
                            if (isInDir(apkDir, new File(apkPath + File.separator + p.name + p.version))) {
                                // Removes the extracted plugin folder named name plus version
                                // under the apk dir, not only the apk file.
                                PluginFileUtils.deletePath(apkPath + File.separator + p.name + p.version);
                            }

                            //删除dex
                            file = new File(optPath + File.separator + p.name + p.version + ".dex");
                            // Dex files live in the opt dir, so this check uses the opt dir as its
                            // base rather than the apk dir.
                            if (isInDir(new File(optPath), file) && file.exists()) {
                                file.delete();
                            }
                        }
                    }

                    //替换 jsonPath
                    File folder = AppConfigManager.getInstance().getContext().getDir("config", Context.MODE_PRIVATE);
                    // The current config becomes pri_app_config.json before the new raw JSON is
                    // written, so the previous one stays available as a fallback.
                    File file = new File(folder, "app_config.json");
                    File to = new File(folder, "pri_app_config.json");
                    file.renameTo(to);
                    // rawJson is the server body that CompareConfigTask stored when the two hashes
                    // differed.
                    FileUtils.writeDirFile(AppConfigManager.getInstance().getContext(), "config", "app_config.json", result.rawJson);

                } catch (ConfigParseException e) {
                    // The message is kept, but status is left as it was and the method still
                    // returns true.
                    Log.e(TAG, e.getMessage());
                    result.errorMessage = e.getMessage();
                }

            }
        }
        // Reached on success, on a parse error and when no private config path exists; only the
        // listed error statuses return false.
        return true;
    }

    /**
     * Canonical paths plus a trailing separator: /files/plugins/apk/x matches base
     * /files/plugins/apk/, but /files/plugins/apk2/x does not. An IO error counts as outside.
     */
    private static boolean isInDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
