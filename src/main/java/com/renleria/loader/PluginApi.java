/*
 * Static facade over the plugin manager singleton: every method fetches
 * PluginManager.getInstance(), forwards its arguments and returns the manager's result unchanged.
 * Setup goes through one of two init overloads, loading runs through a LoadListener, and class
 * lookup passes any PluginLoadException straight to the caller, which is how PluginRouter turns a
 * failed lookup into an error code.
 */
package com.renleria.loader;

import android.content.Context;

import com.renleria.loader.manager.LoadListener;
import com.renleria.loader.manager.PluginLoadException;
import com.renleria.loader.manager.PluginManager;

public class PluginApi {

    public static void init(Context context) {
        PluginManager.getInstance().init(context);
    }

    /**
     * The flag is handed to the manager's isolated setup instead of the plain init used by the
     * one-argument overload.
     */
    public static void init(Context context, boolean isPluginCtx) {
        PluginManager.getInstance().initIsolated(context, isPluginCtx);
    }

    public static boolean loadPlugins(String artifact, LoadListener pluginLoadListener) {
        return PluginManager.getInstance().loadPlugins(artifact, pluginLoadListener);
    }

    public static void deletePlugin() {
        PluginManager.getInstance().releasePlugins();
    }

    public static boolean loadPlugin(String artifact, LoadListener pluginLoadListener) {
        return PluginManager.getInstance().loadModule(artifact, pluginLoadListener);
    }

    public static Class<?> loadClass(String pluginName, String className) throws PluginLoadException {
        return PluginManager.getInstance().loadClass(pluginName, className);
    }

    public static void forceRelease() {
        PluginManager.getInstance().disableDebug();
    }

    public static boolean isPluginLoaded(String pluginName) {
        return PluginManager.getInstance().hasPlugin(pluginName);
    }

    public static boolean isLoadingPlugin() {
        return PluginManager.getInstance().isLoading();
    }
}
