/*
 * Loads native libraries for updatable plugin modules, preferring a copy in the plugin's current
 * update directory and falling back to the app's own library directory through System.loadLibrary.
 * loadLibrary resolves the update path with getUpdateFilePath, loads that file, confirms the load
 * by reading a version from the module's native code, and on any failure calls loadSystemLibrary.
 * Each outcome is reported through PluginUtils, and the source that worked is saved per module
 * under plugin_last_right_type, 1 for the update copy and 0 for the system copy.
 */
package com.tencent.ktsdk.mediaplayer;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.plugupdate.PluginInfo;
import com.tencent.ktsdk.main.plugupdate.PluginUpdate;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.p2pproxy.DownloadFacade;
import com.tencent.qqlive.ck.CKeyFacade;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;

import java.io.File;

public class PluginLibraryLoader {
    private static PluginLibraryLoader instance = null;

    /**
     * Lazily created singleton; synchronized so that concurrent first calls share one instance.
     */
    public synchronized static PluginLibraryLoader getInstance() {
        if (instance == null) {
            instance = new PluginLibraryLoader();
        }
        return instance;
    }

    public boolean loadLibrary(String moduleName, String fileName) {
        boolean ret = false;
        Log.i("LibraryLoad", "loadUpdateLibrary, moduleName: " + moduleName + ", fileName: " + fileName);

        PluginInfo pluginInfo = PluginUpdate.getInstance().getPluginInfo(moduleName);
        // The need-update flag is saved under the plugin's own name before any loading is tried.
        if (null != pluginInfo && pluginInfo.isNeedUpdate()) {
            PluginUtils.saveIntForModule(TvTencentSdk.getmInstance().getContext(), pluginInfo.getPluginName(), "plugin_need_update", 1);
        }

        String filePath = getUpdateFilePath(moduleName, fileName);

        if (!TextUtils.isEmpty(filePath)) {
            Log.i("LibraryLoad", "start loading: " + filePath);
            try {
                System.load(filePath);
                String version = "";
                // Success requires a non-empty version. A module other than the three named here,
                // or unisdk_p2p with a file other than libp2pproxy.so, leaves version empty, so
                // ret stays false and the finally block still tries the system copy even though
                // System.load returned.
                if (TextUtils.equals("unisdk_core", moduleName)) {
                    version = PlayerNative.getPlayerVersion();
                } else if (TextUtils.equals("unisdk_p2p", moduleName) && TextUtils.equals(fileName, "libp2pproxy.so")) {
                    version = DownloadFacade.instance().getVersion();
                } else if (TextUtils.equals("unisdk_ckey", moduleName)) {
                    version = CKeyFacade.getVersion();
                }
                if(!TextUtils.isEmpty(version)) {
                    ret = true;
                    PluginUtils.report(102, pluginInfo, "succ " + fileName);
                    Log.e("LibraryLoad", "load success, filePath: " + filePath + " version: " + version);
                    PluginUtils.saveIntForModule(TvTencentSdk.getmInstance().getContext(), moduleName, "plugin_last_right_type", 1);
                }
            } catch (Throwable e) {
                Log.e("LibraryLoad", "loadUpdateLibrary load failed, filePath:" + filePath + " " + e.getMessage());
            } finally {
                // Runs after both an exception and an empty version. On a system-copy success the
                // plugin's current directory is reset to its base directory with type 0, so later
                // getUpdateFilePath lookups search that directory.
                if(!ret) {
                    Log.i("LibraryLoad", "load upgrade dir " + fileName + " failed, try to load system so");
                    if (loadSystemLibrary(moduleName, fileName)) {
                        ret = true;
                        if(null != pluginInfo) {
                            pluginInfo.setPluginCurrentDir(pluginInfo.getPluginBaseDir());
                            pluginInfo.setPluginCurrentDirType(0);
                        }
                        PluginUtils.saveIntForModule(TvTencentSdk.getmInstance().getContext(), moduleName, "plugin_last_right_type", 0);
                        PluginUtils.report(4, pluginInfo, "load update fail,but base succ");
                    }
                }
            }
        } else {
            Log.i("LibraryLoad", "in upgrade dir: " + filePath +" not found "+fileName+", try to load system so");
            // filePath is null here, because getUpdateFilePath returns either the path of an
            // existing file or null.
            ret = loadSystemLibrary(moduleName, fileName);
        }

        return ret;
    }

    public boolean loadSystemLibrary(String moduleName, String fileName) {
        boolean res = false;
        PluginInfo pluginInfo = PluginUpdate.getInstance().getPluginInfo(moduleName);
        // Both markers must be present; a name without "lib" or ".so" is reported with code 5 and
        // returns false without loading anything.
        if (fileName.indexOf("lib") == -1 || fileName.lastIndexOf(".so") == -1) {
            String errorMsg = "the need libs file name exception, fileName: " + fileName;
            Log.e("LibraryLoad", errorMsg);
            PluginUtils.report(5, pluginInfo, errorMsg);
        } else {
            // Strips the prefix and suffix to get the name System.loadLibrary expects: for
            // "libPlayerCore.so", indexOf("lib") is 0 and lastIndexOf(".so") is 13, so
            // substring(3, 13) gives "PlayerCore".
            String fileNameString = fileName.substring(fileName.indexOf("lib") + 3, fileName.lastIndexOf(".so"));
            // A file named "lib.so" leaves an empty name, which is reported instead of being
            // passed on.
            if (fileNameString.isEmpty()) {
                String fileNameNull = "the need load file name is null, fileName: " + fileName;
                Log.e("LibraryLoad", fileNameNull);
                PluginUtils.report(5, pluginInfo, fileNameNull);
            } else {
                Log.i("LibraryLoad", "from system lib load libfileName: " + fileName + ", fileNameString: " +
                        fileNameString + ", moduleName: " + moduleName);
                try {
                    System.loadLibrary(fileNameString);
                    Log.i("LibraryLoad", "[loadSystemLibrary] system dir load lib file success, fileName: " + fileName);
                    PluginUtils.report(101, pluginInfo, "");
                    res = true;
                } catch (Throwable e) {
                    String errorMsg = "[loadSystemLibrary] lib dir load file failed, fileName: " + fileName + ", " + e.toString();
                    Log.e("LibraryLoad", errorMsg);
                    PluginUtils.report(5, pluginInfo, errorMsg);
                }
            }
        }
        return res;
    }

    /**
     * Returns the full path only when the plugin has a non-empty current directory and a regular
     * file named fileName exists in it; every other case, including empty arguments or an unknown
     * module, yields null.
     */
    public String getUpdateFilePath(String moduleName, String fileName) {
        Log.i("LibraryLoad", "getUpdateFilePath: moduleName: " + moduleName + ", fileName: " + fileName);
        String upgradeDir = "";
        if (!TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(fileName)) {
            PluginInfo pluginInfo = PluginUpdate.getInstance().getPluginInfo(moduleName);
            if (pluginInfo != null && !TextUtils.isEmpty(pluginInfo.getPluginCurrentDir())) {
                upgradeDir = pluginInfo.getPluginCurrentDir() + File.separator + fileName;
                File libDirFile = new File(upgradeDir);
                if (libDirFile.exists() && libDirFile.isFile()) {
                    Log.i("LibraryLoad", "getUpdateFilePath upgrade dir " + fileName + " is exist");
                    return upgradeDir;
                }
            }
        }

        Log.i("LibraryLoad", "getUpdateFilePath upgrade dir " + fileName + " isn't exist");
        return null;
    }

}
