/*
 * Carries query criteria: either just an enabled flag, or a name and version; fields the chosen
 * constructor skips keep Java defaults.
 */
package com.renleria.loader.manager.cache;

public class PluginQuery {
    public String name;
    public String version;
    public boolean queryEnabled;
    public PluginQuery(boolean queryEnabled) {
        this.queryEnabled = queryEnabled;
    }
    public PluginQuery(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
