/*
 * Loads the single "unisdk" plugin jar into the host class loader. A lazily created singleton
 * resolves its directories, preferring internal storage and falling back to the external downloads
 * directory, reads saved state from preferences and builds a PluginInfo. loadPlugin then
 * re-extracts the base package from assets when the shell version changed, tries the jar in the
 * plugin's current directory and falls back to the base copy. Outcomes reach the caller through
 * PluginLoadCallback with an error code and are added to PluginUpdate's report list; load start
 * and end times are kept in static fields.
 */
package com.tencent.ktsdk.main.plugupdate;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.tencent.ktsdk.main.UniSDKShell;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载jar包
 */
public class DynamicLoadDex {
    private static final String TAG = "DynamicLoadDex";

    /**
     * Created once in getInstance; isInit records whether initParam succeeded and is never
     * recomputed, so a failed init is not retried.
     */
    private static DynamicLoadDex instance = null;
    private static boolean isInit = false;

    private Context mContext = null;
    private PluginLoadCallback pluginLoadCallback = null;

    private PluginInfo unisdkInfo = null;

    private File mPluginInstallDir = null;
    private File mPluginBaseDir = null;
    private File mPluginCacheDir = null;

    private Map<String, Object> mLocalValues;


    public static int DEX_LOAD_SUCCESS = 0;
    public static int DEX_LOAD_FAIL = 1;
    public static int DEX_LOAD_CHECK_FAIL = 2;

    /**
     * Set on either side of loadPlugins in loadPlugin; their difference is the load duration in
     * milliseconds.
     */
    public static long mDexStartLoadTime;
    public static long mDexEndLoadTime;
    public static int mDexLoadRst;

    private DynamicLoadDex() {
        mLocalValues = new HashMap<String, Object>();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; UniSDKShell's instance
     * must already supply a context.
     */
    public static synchronized DynamicLoadDex getInstance() {
        if ((instance == null)) {
            instance = new DynamicLoadDex();
            isInit = instance.initParam(UniSDKShell.getmInstance().getContext());
        }
        return instance;
    }

    public void loadPlugin(PluginLoadCallback loadCallback) {

        // After a failed init the callback receives type 0 and errcode 110, and nothing is loaded.
        if (!isInit) {
            Log.e(TAG, "init failed.");
            if (loadCallback != null) {
                loadCallback.loadFinish("unisdk", 0, 110);
            }
            return;
        }

        this.pluginLoadCallback = loadCallback;

        // Stops with errcode 109 when PluginUtils reports that the app is not in plugin mode.
        if (!PluginUtils.isPluginModel()) {
            Log.e(TAG, "load plugin stop: not has assets/plugin_base.");
            if (loadCallback != null) {
                loadCallback.loadFinish("unisdk", 0, 109);
            }
            return;
        }

        // ### 1.判断是否需要解压基础包，壳版本变化时需要重新解压
        checkNeedDepressBase(false);

        // ### 2.加载dex, 根据检测判断那种类型的插件加载
        Log.i(TAG, "### load dex begin");
        mDexStartLoadTime = System.currentTimeMillis();
        // 加载
        loadPlugins(unisdkInfo);
        mDexEndLoadTime = System.currentTimeMillis();
        Log.i(TAG, "### load dex end");
    }

    /**
     * 初始化插件目录和插件信息
     */
    public boolean initParam(Context context) {
        mContext = context;
        // initPath must run first because init builds the plugin paths from the directories it
        // sets.
        if (initPath() && init()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean init() {
        mLocalValues = PluginUtils.getSharepreferenceMap(UniSDKShell
                .getmInstance().getContext());
        String updatePath = getPluginInstallDir()
                + File.separator + "unisdk";
        String basePath = getPluginBaseDir() + File.separator
                + "unisdk";
        String plugin_last_success_unisdk = (String) mLocalValues.get("unisdk");
        unisdkInfo = new PluginInfo("unisdk", "unisdk.jar", null,
                basePath, updatePath, 1,
                plugin_last_success_unisdk);

        // A freshly constructed object is never null, so this is true whenever the preference read
        // and the construction complete.
        return (unisdkInfo != null ? true : false);
    }

    /**
     * ****初始化文件夹***** 优先使用内部存储，不可用时使用外部存储的下载目录
     */
    private boolean initPath() {
        try {
            // Internal storage is used only when the files dir exists and is readable and
            // writable; otherwise the external downloads directory is tried, which needs mounted
            // media.
            if (mContext.getFilesDir().exists()
                    && mContext.getFilesDir().canRead()
                    && mContext.getFilesDir().canWrite()) {

                mPluginInstallDir = new File(mContext.getFilesDir()
                        .getAbsolutePath()
                        + File.separator
                        + "plugin_install");
                mPluginBaseDir = new File(mContext.getFilesDir()
                        .getAbsolutePath()
                        + File.separator
                        + "plugin_install_base");
                mPluginCacheDir = new File(mContext.getFilesDir()
                        .getAbsolutePath()
                        + File.separator
                        + "plugin_cache");
                Log.i(TAG, "initPath succeed");

                return true;
            } else {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File sdcardExternalFileDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    // getExternalFilesDir can return null, in which case the method falls through
                    // to return false.
                    if (sdcardExternalFileDir != null) {
                        mPluginInstallDir = new File(sdcardExternalFileDir
                                .getAbsolutePath()
                                + File.separator
                                + "plugin_install");

                        mPluginBaseDir = new File(sdcardExternalFileDir
                                .getAbsolutePath()
                                + File.separator
                                + "plugin_install_base");

                        mPluginCacheDir = new File(
                                sdcardExternalFileDir.getAbsolutePath()
                                        + File.separator
                                        + "plugin_cache");
                        Log.i(TAG, "initPath succeed on sdcard");
                        return true;
                    }
                } else {
                    Log.e(TAG, "initPath failed, dir error");
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "initPath failed, " + e.toString());
        }

        return false;

    }

    /**
     * ********************** 处理解压base目录 ******************************
     */
    private boolean checkNeedDepressBase(boolean isDepreMust) {
        int shellVersCode = PluginUtils.getShellVersCode();
        String shellVersName = PluginUtils.getShellVersName();
        // Stamps saved after the last extraction. A mismatch in either the code or the name
        // triggers re-extraction; for example, saved code 10 with current code 11 deletes both
        // plugin directories, copies the assets and saves 11.
        int vnCode = (Integer) mLocalValues.get("plugin_last_depress_shell_vncode");
        String vnName = (String) mLocalValues.get("plugin_last_depress_shell_vnname");

        Log.i(TAG, "vnCode: " + vnCode + ", shellVersCode: " + shellVersCode
                + ", lastBuild: " + vnName + ", shellVerName: " + shellVersName);

        //主应用版本发生变化了，之前做的更新就无效了需要恢复基础包
        if (isDepreMust || shellVersCode != vnCode || !vnName.equals(shellVersName)) {
            try {
                if (mPluginBaseDir != null)
                    PluginUtils.recursionDeleteFile(mPluginBaseDir);

                if (mPluginInstallDir != null)
                    PluginUtils.recursionDeleteFile(mPluginInstallDir);
                // Extraction always targets the internal files dir, whichever root initPath
                // selected.
                PluginUtils.copyAssetDirToFiles(mContext, "plugin_install_base",
                        mContext.getFilesDir().getAbsolutePath());
                // The version stamps are saved only after the copy succeeds, so a failed copy
                // leaves the old stamps in place.
                PluginUtils
                        .saveString(mContext, "plugin_last_depress_shell_vnname",
                                shellVersName);
                PluginUtils.saveInt(mContext, "plugin_last_depress_shell_vncode",
                        shellVersCode);

                Log.i(TAG, "plugin first depress success");
            } catch (Exception e) {
                Log.e(TAG, "plugin first depress exception msg = " + e.getMessage());
                // Reports code 6 and returns false; loadPlugin does not check the result and
                // continues with loading.
                PluginUpdate.getInstance().addToReportList(
                        6, null,
                        "depress assets_base exception" + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * 加载插件：先尝试当前目录，失败后回退到base目录
     */
    private synchronized void loadPlugins(PluginInfo info) {
        // Clears the need-update flag in memory and in module preferences before loading, so it
        // stays cleared even if loading fails.
        if (info.isNeedUpdate()) {
            info.setNeedUpdate(false);
            PluginUtils.saveIntForModule(mContext, info.getPluginName(), "plugin_need_update", 0);
        }
        Log.i(TAG, "loadPlugins path: " + info.getPluginCurrentDir() + File.separator
                + info.getPluginJarName());
        File f = new File(info.getPluginCurrentDir(), info.getPluginJarName());

        //当前目录的文件存在
        if (f.exists()) {
            try {
                String jarFile = f.getAbsolutePath();
                Log.i(TAG, "loadPlugins mediaPath: " + jarFile);
                // Success here reports the current directory's type and returns; any exception
                // falls through to the base copy.
                DexClassHelper.injectDexLoader(jarFile,
                        null, mContext);
                // 成功响应
                loadFinishCallback(info.getPluginName(), info.getPluginCurrentDirType(), 0);
                Log.i(TAG, "plugin load successs type = " + info.getPluginCurrentDirType());
                PluginUpdate.getInstance().addToReportList(102, info,
                        "load success type=" + info.getPluginCurrentDirType());
                return;
            } catch (Exception e) {
                Log.e(TAG, "plugin update dir exception msg = " + e.getMessage());
            }
        }

        // 2 读取基础包
        f = new File(mPluginBaseDir + File.separator + info.getPluginName(), info.getPluginJarName());

        Log.i(TAG, "loadPlugins base path: " + mPluginBaseDir + File.separator
                + info.getPluginName() + File.separator + info.getPluginJarName());

        // base目录的文件不存在或当前为base类型时，重新解压基础包
        if (!f.exists() || info.getPluginCurrentDirType() == 0) {
            try {
                checkNeedDepressBase(true);
            } catch (Exception e) {
                Log.e(TAG, "plugin update dir first depress exception msg = " + e.getMessage());
            }
        }
        if (f.exists()) {
            try {
                DexClassHelper.injectDexLoader(f.getAbsolutePath(), null,
                        mContext);
                loadFinishCallback(info.getPluginName(), 0, 0);
                Log.i(TAG, "plugin load successs type = " + 0);
                // 更新目录加载失败，回退到base目录
                if (info.getPluginCurrentDirType() == 1) {
                    info.setPluginCurrentDirType(0);
                    info.setPluginBaseDir(info.getPluginBaseDir());
                    PluginUpdate.getInstance().addToReportList(4, info, "load update fail and base success!");
                } else {
                    PluginUpdate.getInstance().addToReportList(102, info, "load base success!");
                }
            } catch (Exception e) {
                Log.e(TAG, "plugin base dir exception msg = " + e.getMessage());
                PluginUpdate.getInstance().addToReportList(5, info, "load base fail msg:" + e.getMessage());
                // Errcode 104 is used for an IOException and 105 otherwise; injectDexLoader wraps
                // its reflection failures in a plain Exception, so those take the 105 branch.
                if (e instanceof IOException) {
                    loadFinishCallback(info.getPluginName(), 0, 104);
                } else {
                    loadFinishCallback(info.getPluginName(), 0, 105);
                }
            }
        } else {
            Log.i(TAG, "base file isn't exist");
            PluginUpdate.getInstance().addToReportList(5, info, "file not exist filename = " + f.getAbsolutePath());
            // A missing base file reports 103 with the info's current type, whereas the other
            // base-path callbacks pass 0.
            loadFinishCallback(info.getPluginName(), info.getPluginCurrentDirType(), 103);
        }
    }

    /**
     * returns 安装目录
     */
    public String getPluginInstallDir() {
        // Returns an empty string when initPath never set the directory, so paths built from it
        // become relative.
        return mPluginInstallDir == null ? "" : mPluginInstallDir
                .getAbsolutePath();
    }

    /**
     * returns base目录
     */
    public String getPluginBaseDir() {
        return mPluginBaseDir == null ? "" : mPluginBaseDir.getAbsolutePath();
    }

    /**
     * returns 缓存目录
     */

    public String getPluginCacheDir() {
        return mPluginCacheDir == null ? "" : mPluginCacheDir
                .getAbsolutePath();
    }

    private void loadFinishCallback(String pluginName,
                                    int pluginType, int errcode) {

        // The callback is null until loadPlugin stores its argument; the early failures in
        // loadPlugin call that argument directly instead.
        if (pluginLoadCallback != null) {
            pluginLoadCallback.loadFinish(pluginName, pluginType, errcode);
        }
    }


    /**
     * Receives the plugin name, the directory type the jar came from (0 for the base copy), and 0
     * on success or an error code otherwise.
     */
    public interface PluginLoadCallback {
        public void loadFinish(String pluginName,
                               int pluginType, int errcode);
    }
}
