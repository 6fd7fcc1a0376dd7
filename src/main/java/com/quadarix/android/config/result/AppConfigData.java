/*
 * Defaults are an empty version, restartFlag 0 and an empty, mutable plugin list, so a parsed
 * config with no plugins still has a list to iterate.
 */
package com.quadarix.android.config.result;

import com.renleria.loader.info.PluginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of an app config that the config update chain compares: its version, its plugins and
 * whether a new config needs the app restarted (restartFlag 1).
 */
public class AppConfigData {
    public String version = "";
    public int restartFlag;
    public List<PluginInfo> plugins = new ArrayList<>();
}
