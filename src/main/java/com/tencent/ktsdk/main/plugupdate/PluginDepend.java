/*
 * A mutable bean that names one dependency plugin with three version ints starting at -1, whose
 * setters store values as given with no check that the minimum stays below the maximum.
 */
package com.tencent.ktsdk.main.plugupdate;

/** A plugin another plugin needs, with the version range it accepts; -1 bounds are not checked. */
public class PluginDepend {
    private String pluginName;
    private int miniVersion = -1;
    private int maxVersion = -1;
    /**
     * Kept apart from the two range bounds; nothing here ties it to them or fills it from them.
     */
    private int version = -1;

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public int getMiniVersion() {
        return miniVersion;
    }

    public void setMiniVersion(int miniVersion) {
        this.miniVersion = miniVersion;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(int maxVersion) {
        this.maxVersion = maxVersion;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
