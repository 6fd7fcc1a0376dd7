/*
 * parseAppConfig turns the config JSON into AppConfigData. version is required, restartFlag
 * defaults to 0, and each entry of pluginInfo.plugins becomes a PluginInfo. Any failure is thrown
 * as ConfigParseException, including empty text, a missing version or a plugin entry that is not
 * an object. reportLoadResult only logs a plug-in's name, status and description.
 */
package com.quadarix.android.config2;

import android.text.TextUtils;

import com.lib.service.Logger;
import com.quadarix.android.config.ConfigParseException;
import com.quadarix.android.config.result.AppConfigData;
import com.renleria.loader.info.PluginInfo;
import com.renleria.loader.manager.LoadListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the plug-in part of an app config text (the same "pluginInfo" section that the plug-in
 * loader reads) and reports plug-in load results.
 */
public class PluginConfigParser {
    private static final String TAG = "PluginConfigParser";

    public static AppConfigData parseAppConfig(String json) throws ConfigParseException {
        if (TextUtils.isEmpty(json)) {
            throw new ConfigParseException("empty config");
        }
        try {
            JSONObject object = new JSONObject(json);
            AppConfigData data = new AppConfigData();
            data.version = object.getString("version");
            data.restartFlag = object.optInt("restartFlag");
            JSONObject pluginInfo = object.optJSONObject("pluginInfo");
            // A missing pluginInfo object or plugins array gives an empty plugin list, not an
            // error.
            JSONArray plugins = pluginInfo == null ? null : pluginInfo.optJSONArray("plugins");
            for (int i = 0; plugins != null && i < plugins.length(); i++) {
                JSONObject p = plugins.getJSONObject(i);
                PluginInfo info = new PluginInfo();
                info.name = p.optString("pluginName");
                info.version = p.optString("pluginVersion");
                // The APK path is stored in PluginInfo.description, so readers of the parsed data
                // must look there for it.
                info.description = p.optString("apkPath");
                info.fileSize = p.optLong("size");
                // A plug-in with no isEnabled key counts as enabled.
                info.enabled = p.optBoolean("isEnabled", true);
                data.plugins.add(info);
            }
            return data;
        } catch (Exception e) {
            // Wraps JSONException and any other failure, keeping only its message, so partly
            // filled data is never returned.
            throw new ConfigParseException(e.getMessage());
        }
    }

    public static void reportLoadResult(String module, LoadListener.LoadStatus status, String desc) {
        Logger.getInstance().log(TAG, "plugin " + module + " load " + status + " " + desc);
    }
}
