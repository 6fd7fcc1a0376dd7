/*
 * Loads plugins described by a JSON configuration. parsePluginList turns enabled entries into
 * PluginInfo objects, loadAllPlugins or loadPlugin stage each APK through PluginFileUtils and
 * attach the host class loader, and loadAllResources or loadResource create each plugin's
 * PluginRes implementation, register it and set installed. The installed flag is the shared state
 * that decides which later steps are skipped and what the name lookups return. Resource loading
 * reads the entryClass and versionCode values written by the staging and parsing steps, so it has
 * to run after them.
 */
package com.renleria.loader.plugin;

import android.content.Context;

import com.renleria.loader.info.PluginInfo;
import com.renleria.loader.info.PluginType;
import com.renleria.loader.manager.PluginLoadException;
import com.renleria.loader.manager.PluginManager;
import com.lib.service.Logger;
import com.plugin.res.PluginRes;
import com.plugin.res.ResManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginLoader {

    static final String RES_IMPL_SUFFIX = ".PluginResImpl";

    /**
     * Throws only if a MODULE_HOST entry with this name exists and is not yet installed; when no
     * entry matches, it returns quietly.
     */
    public static void ensureHostLoaded(List<PluginInfo> plugins, String hostPluginName) throws PluginLoadException {
        for (PluginInfo p : plugins) {
            if (p.name.equals(hostPluginName) && p.type == PluginType.MODULE_HOST) {
                if (!p.installed) {
                    throw new PluginLoadException("Please load module host plugin at first");
                }
            }
        }
    }

    public static boolean isDebugBuild(Context context) {
        try {
            // Only the first name returned by the asset listing is checked; an empty plugins
            // folder or a listing error gives false.
            String[] files = context.getAssets().list("plugins");
            if (files.length > 0) {
                if (files[0].contains("debug")) return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 加载所有插件
     *
     * @param forceExtract 是否强制解压
     * @throws PluginLoadException
     */
    public static ClassLoader loadAllPlugins(boolean forceExtract, boolean isDebugBuild, List<PluginInfo> pluginList) throws PluginLoadException {
        ClassLoader hostPluginLoader = findHostClassLoader(pluginList);

        Context context = PluginManager.getInstance().getContext();
        for (PluginInfo p : pluginList) {
            if (p.installed) continue;

            // A plugin is staged when it is a non-debug enabled plugin, or when this is a debug
            // build, or when extraction is forced; other plugins are skipped but still receive
            // hostLoader below.
            if ((p.debug == false && p.enabled) || isDebugBuild || forceExtract)
                PluginFileUtils.prepareApk(context, p);

            p.hostLoader = hostPluginLoader;
        }
        return hostPluginLoader;
    }

    public static PluginInfo loadPlugin(boolean forceExtract, List<PluginInfo> pluginList, String pluginName) throws PluginLoadException {
        ClassLoader hostPluginLoader = findHostClassLoader(pluginList);

        // findPlugin returns the first entry with this name, or null when none matches.
        final PluginInfo pl = findPlugin(pluginList, pluginName);
        final Context context = PluginManager.getInstance().getContext();
        if(forceExtract){//解压apk文件
            PluginFileUtils.prepareApk(context, pl);
        }else{
            final String dataDirPath = context.getFilesDir().getAbsolutePath() + File.separator + PluginFileUtils.DIR_PLUGINS + File.separator + PluginFileUtils.DIR_APK;
            String apkPath = dataDirPath + File.separator + pl.name + pl.version;
            // This is the path extractPlugin gives the renamed classes.dex, e.g.
            // .../plugins/apk/pay1.2/pay1.2.dex; when it is present, the earlier extraction is
            // reused.
            File plugin = new File(apkPath + File.separator + pl.name + pl.version +".dex");
            if(!plugin.exists()){
                PluginFileUtils.prepareApk(context, pl);
            }
        }
        pl.hostLoader = hostPluginLoader;
        return pl;
    }

    private static PluginInfo findPlugin(List<PluginInfo> pluginList, String pluginName) {
        for (PluginInfo p : pluginList) {
            if (p.name.equals(pluginName)) return p;
        }
        return null;
    }

    /**
     * An installed MODULE_HOST plugin's loader wins, and otherwise the application's own class
     * loader is used, so the return value is not null whenever the context is available.
     */
    private static ClassLoader findHostClassLoader(List<PluginInfo> pluginList) {
        for (PluginInfo p : pluginList) {
            if (p.type == PluginType.MODULE_HOST && p.installed) {
                return p.pluginLoader;
            }
        }
        return PluginManager.getInstance().getContext().getClassLoader();
    }

    public static boolean isPluginLoaded(String pluginName, List<PluginInfo> pluginList) {
        for (PluginInfo p : pluginList) {
            if (p.name.equals(pluginName) && p.installed) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载资源
     *
     * @throws PluginLoadException
     */
    public static void loadAllResources(ClassLoader hostPluginLoader, List<PluginInfo> pluginList) throws PluginLoadException {
        try {
            for (PluginInfo p : pluginList) {
                // 加载未安装并且enabled为true的插件资源
                if (p.installed || !p.enabled) continue;
                loadResource(hostPluginLoader, p);
            }
        } catch (Exception e) {
            Logger.getInstance().log("PluginManager","-loadPlugins -loadRes: "+e.getMessage());
            throw new PluginLoadException(e);
        }
    }

    public static void loadResource(ClassLoader hostPluginLoader, PluginInfo p) throws PluginLoadException {
        Context context = PluginManager.getInstance().getContext();
        try {
            if (p.installed) return;

            // The plugin gets the host loader instead of a loader of its own, so its resource
            // class has to be reachable through that loader.
            p.pluginLoader = hostPluginLoader;
            // For mainPackage "com.example.pay" this asks for com.example.pay.PluginResImpl, which
            // must have a public no-argument constructor and implement PluginRes.
            String resClass = p.mainPackage + RES_IMPL_SUFFIX;
            Class pluginResImpl = p.pluginLoader.loadClass(resClass);
            PluginRes impl = (PluginRes) pluginResImpl.newInstance();
            impl.init(context, context.getResources());
            impl.setPluginFile(p.entryClass);

            // Registration is keyed by versionCode, the number decoded from the config's resId, so
            // two plugins with the same resId share one key.
            ResManager.getInstance().registerProvider(p.versionCode, impl);
            // installed is set only after every earlier step succeeded; any failure leaves it
            // false and is rethrown as PluginLoadException.
            p.installed = true;
        } catch (Exception e) {
            Logger.getInstance().log("PluginManager","-loadPlugins -loadRes: plugin name" + p.name + " " +e.getMessage());
            throw new PluginLoadException(p.name+" res class not found", e);
        }
    }

    /**
     * 从插件中加载类
     *
     * @param pluginName 插件名称
     * @param className  类名
     */
    public static Class<?> loadClassFromPlugin(String pluginName, String className, List<PluginInfo> pluginList) throws PluginLoadException {
        ClassLoader pluginClassLoader = findPluginClassLoader(pluginName, pluginList);
        // A null loader means no installed plugin has this name, which covers both unknown and
        // not-yet-loaded plugins.
        if (pluginClassLoader == null) {
            throw new PluginLoadException("Please load the " + pluginName + " plugin first!");
        }
        try {
            return pluginClassLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            throw new PluginLoadException("class not found: " + className, e);
        }
    }

    public static ClassLoader findPluginClassLoader(String pluginName, List<PluginInfo> pluginList) {
        for (PluginInfo p : pluginList) {
            if (p.name.equals(pluginName) && p.installed) {
                return p.pluginLoader;
            }
        }
        return null;
    }

    /**
     * 加载插件配置文件
     *
     * @param pluginJson 插件config的json文件
     * @return 解析后的插件list
     * @throws PluginLoadException
     */
    public static List<PluginInfo> parsePluginList(String pluginJson) throws PluginLoadException {
        List<PluginInfo> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(pluginJson);
            JSONObject pluginInfoObj = object.getJSONObject("pluginInfo");
            JSONArray plugins = pluginInfoObj.getJSONArray("plugins");

            for (int i = 0; i < plugins.length(); ++i) {
                JSONObject p = plugins.getJSONObject(i);
                // Entries with isEnabled missing or false are left out of the list entirely, while
                // isDefaultLoad, which defaults to true, becomes PluginInfo.enabled.
                boolean enabled = p.optBoolean("isEnabled", false);
                if (enabled) {
                    PluginInfo info = new PluginInfo();
                    String pluginName = p.optString("pluginName");
                    String pluginVersion = p.optString("pluginVersion");
                    String pluginPackage = p.optString("packageName");
                    String resId = p.optString("resId");
                    String pluginType = p.optString("pluginType");
                    String apkPath = p.optString("apkPath");
                    long size = p.optLong("size");
                    boolean enabledDefault = p.optBoolean("isDefaultLoad", true);

                    info.name = pluginName;
                    info.description = apkPath;
                    // Only asset-style paths are copied into label; for other entries, label keeps
                    // whatever value a new PluginInfo starts with.
                    if (info.description.contains("file:///")) {
                        // 是apk，需要指定label
                        info.label = info.description;
                    }
                    info.type = PluginType.fromLabel(pluginType);
                    info.mainPackage = pluginPackage;
                    info.version = pluginVersion;
                    // Integer.decode accepts decimal, hex and octal forms, e.g. "0x7f010000" gives
                    // 2130771968; a missing or non-numeric resId throws NumberFormatException,
                    // which the JSONException handler below does not catch.
                    info.versionCode = Integer.decode(resId);
                    info.fileSize = size;
                    info.enabled = enabledDefault;

                    list.add(info);
                }
            }
        } catch (JSONException e) {
            throw new PluginLoadException("app config json file parser exception", e);
        }

        return list;
    }
}
