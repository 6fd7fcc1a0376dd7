/*
 * Static lookup of the class loader the plugin manager holds for a named plugin.
 */
package com.renleria.loader.adapter;

import com.renleria.loader.manager.PluginManager;

public class ClassLoaderProvider {

    public static ClassLoader getPluginClassLoader(String pluginName) {
        return PluginManager.getInstance().getClassLoader(pluginName);
    }
}
