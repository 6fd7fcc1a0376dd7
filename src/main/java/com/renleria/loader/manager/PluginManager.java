/*
 * Keeps one shared instance that loads plugins from a configuration string and holds the parsed
 * PluginInfo list that all later lookups and single-module loads use. init or initIsolated must
 * run first, because they store the Context that file, debug-build and class-loader steps read,
 * and they register the default resource providers. loadPlugins parses the configuration, applies
 * debug labels, points plugins at dex files already on disk, loads them through PluginLoader,
 * builds one dex class loader shared as every plugin's hostLoader, then loads resources.
 * loadModule reuses that list and hostLoader to load a single plugin. A failing step reports its
 * status, clears loading and returns false.
 */
package com.renleria.loader.manager;

import android.content.Context;
import android.text.TextUtils;

import com.renleria.loader.info.PluginInfo;
import com.renleria.loader.manager.cache.PluginCache;
import com.renleria.loader.classloader.DexClassLoaderProvider;
import com.renleria.loader.classloader.TimedClassLoaderProvider;
import com.renleria.loader.plugin.PluginFileUtils;
import com.renleria.loader.plugin.PluginLoader;
import com.lib.service.Logger;
import com.lib.storage.StorageManager;
import com.plugin.res.DefaultRes;
import com.plugin.res.ResManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PluginManager {
    public static final String TAG = "PluginManager";
    static PluginManager instance = null;
    static final String FIRST_LOAD_KEY = "KEY_FIRST_LOAD";
    /**
     * Every class loader created here goes through this provider, wrapped by
     * TimedClassLoaderProvider.
     */
    TimedClassLoaderProvider dexLoader = new TimedClassLoaderProvider(new DexClassLoaderProvider());
    /**
     * Replaced only when a configuration parses; loadModule, releasePlugins and the lookup methods
     * all read whatever the last successful parse produced.
     */
    List<PluginInfo> plugins = new ArrayList<>();
    private Context context;
    private boolean loading = false;
    /**
     * When set, debug builds still get relabelled, but applyDebugNames reports false, so loading
     * takes the non-debug path.
     */
    private boolean debugDisabled = false;
    /**
     * Only initIsolated sets this; init leaves whatever value it already had.
     */
    private boolean isolatedLoad = false;

    private PluginManager() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static PluginManager getInstance() {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager();
                }
            }
        }
        return instance;
    }

    public void init(final Context context) {
        this.context = context;
        PluginCache.initDatabase();
        // Both keys get a DefaultRes built from the host context's own resources.
        ResManager.getInstance().registerProvider(0x7f, new DefaultRes(context, context.getResources()));
        ResManager.getInstance().registerProvider(1, new DefaultRes(context, context.getResources()));
    }

    public void disableDebug() {
        this.debugDisabled = true;
    }

    public void initIsolated(Context context, boolean isolatedLoad) {
        this.context = context;
        PluginCache.initDatabase();
        ResManager.getInstance().registerProvider(0x7f, new DefaultRes(context, context.getResources()));
        ResManager.getInstance().registerProvider(1, new DefaultRes(context, context.getResources()));
        this.isolatedLoad = isolatedLoad;
    }

    /**
     * 插件加载入口
     *
     * @param config   插件配置
     * @param listener 加载结果监听
     * @return 加载是否成功
     */
    public boolean loadPlugins(String config, LoadListener listener) {
        // 步骤1 回调加载开始
        if (listener != null) {
            listener.onLoadStart();
        }
        loading = true;

        // 步骤2 解析插件配置
        String loadedList = "";
        try {
            // On a parse exception the assignment never happens, so the previous list stays in
            // place.
            plugins = PluginLoader.parsePluginList(config);

            // 记录可用插件的名称
            for (PluginInfo info : plugins) {
                if (info.enabled) {
                    loadedList += (info.name + ",");
                }
            }
        } catch (PluginLoadException e) {
            Logger.getInstance().log(TAG, "-loadPlugins -parserPlugin config: " + e.getMessage());
            if (listener != null) {
                listener.onLoadResult("", LoadListener.LoadStatus.ERROR_PARSER, e.getMessage());
            }
            loading = false;
            return false;
        }

        // 步骤3 查找Debug版本
        boolean debug = applyDebugNames(plugins);

        // 步骤4 非debug时检查私有目录中的插件文件
        if (!debug) {
            // The flag defaults to true, so the very first run, with nothing stored, counts as
            // first.
            boolean first = (boolean) StorageManager.getInstance().getSharedPreferenceData(FIRST_LOAD_KEY, true, StorageManager.TYPE_SHARED_PREFERENCE);
            preparePluginFiles(first, plugins);

            // The flag is cleared only after the files were prepared, and only on the non-debug
            // path, so debug runs never use up the first-run state.
            if(first){
                StorageManager.getInstance().saveSharedPreferenceData(FIRST_LOAD_KEY, false, StorageManager.TYPE_SHARED_PREFERENCE);
            }
        }

        // 步骤5 加载插件apk（使用PluginLoader）
        ClassLoader rootClassLoader;
        try {
            rootClassLoader = PluginLoader.loadAllPlugins(debug, isolatedLoad, plugins);
        } catch (PluginLoadException e) {
            Logger.getInstance().log(TAG, "-loadPlugins -parserPluginInfos: " + e.getMessage());
            if (listener != null) {
                listener.onLoadResult(loadedList, LoadListener.LoadStatus.ERROR_UNZIP_APK, e.getMessage());
            }
            loading = false;
            return false;
        }

        // 步骤6 创建加载类编译dex创建HostClassloader来加载处理插件资源加载
        final ClassLoader finalRootClassLoader = createClassLoader(collectPluginPaths(plugins), rootClassLoader);

        // 设置宿主ClassLoader到所有插件
        for (PluginInfo info : plugins) {
            // Disabled plugins get this loader too; loadModule later uses it as the parent of a
            // single plugin's loader.
            info.hostLoader = finalRootClassLoader;
        }

        // 步骤7 加载资源（使用PluginLoader）
        try {
            PluginLoader.loadAllResources(finalRootClassLoader, plugins);
        } catch (PluginLoadException e) {
            Logger.getInstance().log(TAG, "-loadPlugins -loadRes: " + e.getMessage());
            if (listener != null) {
                listener.onLoadResult(loadedList, LoadListener.LoadStatus.ERROR_LOAD_RES, e.getMessage());
            }
            loading = false;
            return false;
        }

        loading = false;
        if (listener != null) {
            listener.onLoadResult(loadedList, LoadListener.LoadStatus.SUCCESS, "");
            // onLoadFinish is called only here, so listeners never see it after a failure.
            listener.onLoadFinish();
        }
        return true;
    }

    /**
     * 检查磁盘上的插件文件并设置插件路径
     */
    private void preparePluginFiles(boolean first, List<PluginInfo> plugins) {
        // Resolves to <filesDir>/plugins/apk.
        String baseDir = context.getFilesDir().getAbsolutePath() + File.separator + "plugins" + File.separator + "apk";
        for (PluginInfo info : plugins) {
            if (first) {
                // 首次运行时不使用磁盘上的插件文件
                info.debug = false;
            } else {
                //验证非首次运行插件文件是否存在，以及路径
                String dir = baseDir + File.separator + info.name + info.version;

                // For name "map" and version "3" this is <baseDir>/map3/map3.dex.
                String filePath = dir + File.separator + info.name + info.version + ".dex";
                File plugin = new File(filePath);
                if (!plugin.exists()) {
                    info.debug = false;
                    // A missing file skips only this plugin; the plugins after it are still
                    // checked.
                    continue;
                }
                // versionName receives the dex file path; collectPluginPaths and getPluginPaths
                // pass it on as the dex path.
                info.versionName = dir + File.separator + info.name + info.version + ".dex";

                File lib = new File(dir + File.separator + "lib");
                StringBuffer paths = new StringBuffer();
                if (lib.exists()) {
                    PluginFileUtils.appendFilePaths(lib, paths);
                }
                // Stays an empty string when there is no lib folder; collectPluginPaths then skips
                // it.
                info.minHostVersion = paths.toString();

                info.entryClass = dir;
                info.debug = true;
            }
        }
    }

    /**
     * 查找apk Debug包
     */
    private boolean applyDebugNames(List<PluginInfo> plugins) {
        // For name "map" and version "3", a label containing "map-3" becomes "map-debug-3"; a
        // relabelled label no longer contains "map-3", so repeated calls change nothing.
        if (PluginLoader.isDebugBuild(context)) {
            for (PluginInfo info : plugins) {
                String preLabel = info.name + "-" + info.version;
                String debugLabel = info.name + "-debug-" + info.version;
                info.label = info.label.replace(preLabel, debugLabel);
            }
            return !debugDisabled;
        }
        return false;
    }

    /**
     * Relies on the plugins list and hostLoader set by an earlier loadPlugins.
     */
    public boolean loadModule(String pluginName, LoadListener listener) {
        // 回调加载开始
        if (listener != null) {
            listener.onLoadStart();
        }
        loading = true;

        // 步骤1 验证宿主是否已加载
        try {
            PluginLoader.ensureHostLoaded(plugins, pluginName);
        } catch (PluginLoadException e) {
            Logger.getInstance().log(TAG, "-loadPlugins -validModuleHostHasLoaded: " + e.getMessage());
            if (listener != null) {
                listener.onLoadResult(pluginName, LoadListener.LoadStatus.ERROR_VALIDATE_MODULE_HOST, "pluginName: " + pluginName + " " + e.getMessage());
            }
            loading = false;
            return false;
        }

        // 步骤2 查找Debug版本
        boolean debug = applyDebugNames(plugins);

        // 步骤3 加载插件
        PluginInfo plugin;
        try {
            plugin = PluginLoader.loadPlugin(debug, plugins, pluginName);
        } catch (PluginLoadException e) {
            Logger.getInstance().log(TAG, "-loadPlugins -parserPluginInfos: " + e.getMessage());
            if (listener != null) {
                listener.onLoadResult(pluginName, LoadListener.LoadStatus.ERROR_UNZIP_APK, e.getMessage());
            }
            loading = false;
            return false;
        }

        // 步骤4 创建ClassLoader并加载资源
        final ClassLoader classLoader = createClassLoader(getPluginPaths(plugin), plugin.hostLoader);
        try {
            PluginLoader.loadResource(classLoader, plugin);
        } catch (PluginLoadException e) {
            Logger.getInstance().log(TAG, "-loadPlugins -loadRes: " + e.getMessage());
            if (listener != null) {
                listener.onLoadResult(pluginName, LoadListener.LoadStatus.ERROR_LOAD_RES, e.getMessage());
            }
            loading = false;
            return false;
        }

        loading = false;
        if (listener != null) {
            listener.onLoadResult(pluginName, LoadListener.LoadStatus.SUCCESS, "");
            listener.onLoadFinish();
        }
        return true;
    }

    /*
     *从plugin列表获取所有需要装载的插件路径
     */
    private String[] collectPluginPaths(List<PluginInfo> plugins) {
        String path = "";
        String libPath = "";
        for (PluginInfo info : plugins) {
            if (!info.installed && info.enabled) {
                path += info.versionName + File.pathSeparator;
                if (!TextUtils.isEmpty(info.minHostVersion)) {
                    libPath += info.minHostVersion + File.pathSeparator;
                }
            }
        }
        return new String[]{path, libPath};
    }

    // 获取插件路径
    private String[] getPluginPaths(PluginInfo info) {
        return new String[]{info.versionName, info.minHostVersion};
    }

    private ClassLoader createClassLoader(String[] paths, ClassLoader rootClassLoader) {
        // Optimized dex output goes to <filesDir>/plugins/opt, created if missing.
        String opt = context.getFilesDir().getAbsolutePath() + File.separator + "plugins" + File.separator + "opt";
        File com = new File(opt);
        if (!com.exists()) {
            com.mkdirs();
        }
        // 删除比插件文件大出2MB以上的已优化文件
        cleanOptimizedFiles(paths[0], opt);

        return dexLoader.createClassLoader(rootClassLoader, paths[0], opt, paths[1]);
    }

    // 清理优化文件
    private void cleanOptimizedFiles(String paths, String opt) {
        // String.split drops trailing empty strings, so the trailing separator from
        // collectPluginPaths adds no entry.
        for (String path : paths.split(File.pathSeparator)) {
            File plugin = new File(path);
            String name = plugin.getName();
            File dex = new File(opt + File.separator + name);
            if (dex.exists()) {
                // Both sizes are truncated to whole megabytes: a 1.9 MB plugin counts as 1, so a
                // 4.5 MB file (4) is deleted, while a 3.9 MB one (3) is kept.
                long pluinSize = plugin.length() / 1024 / 1024;
                long dexSize = dex.length() / 1024 / 1024;
                if (dexSize - pluinSize > 2) {
                    PluginFileUtils.deleteQuietly(dex);
                }
            }
        }
    }

    public void releasePlugins() {
        // Works on the list from the last successful parse.
        PluginFileUtils.cleanOldVersions(getContext(), plugins);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Finds the loader by name in the current list.
     */
    public ClassLoader getClassLoader(String pluginName) {
        return PluginLoader.findPluginClassLoader(pluginName, plugins);
    }

    public Class<?> loadClass(String clsName, String pluginName) throws PluginLoadException {
        return PluginLoader.loadClassFromPlugin(clsName, pluginName, plugins);
    }

    public boolean hasPlugin(String pluginName) {
        return PluginLoader.isPluginLoaded(pluginName, plugins);
    }

    public boolean isLoading() {
        // True only while loadPlugins or loadModule is running.
        return loading;
    }
}
