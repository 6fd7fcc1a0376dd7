/*
 * Answers the module-update callbacks by mapping the given module or file name to one of three
 * plugin names with getPluginName, then delegating loading and update-path lookups to
 * PluginLibraryLoader. GetSystemFilePath instead builds the path into the app's lib directory
 * itself. Both path lookups report a found or not-found result through PluginUtils, while
 * checkModuleUpdate only logs.
 */
package com.tencent.ktsdk.mediaplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.plugupdate.PluginInfo;
import com.tencent.ktsdk.main.plugupdate.PluginUpdate;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.moduleupdate.IModuleUpdateListener;

import java.io.File;

public class PluginModuleUpdateListener implements IModuleUpdateListener {

    @Override
    public boolean LoadSystemLibrary(String moduleName, String fileName) {
        Log.i("ModuleUpdateListenerImpl", "LoadSystemLibrary moduleName: " + moduleName + ", fileName: " + fileName);
        moduleName = getPluginName(moduleName, fileName);
        // An empty file name is only logged; the call below still runs with it.
        if (TextUtils.isEmpty(fileName)) {
            Log.e("ModuleUpdateListenerImpl", "LoadSystemLibrary  fileName is empty");
        }
        return PluginLibraryLoader.getInstance().loadSystemLibrary(moduleName, fileName);
    }

    // load plugin lib
    @Override
    public boolean LoadUpdateLibrary(String moduleName, String fileName) {
        Log.i("ModuleUpdateListenerImpl", "LoadUpdateLibrary moduleName: " + moduleName + ", fileName: " + fileName);

        moduleName = getPluginName(moduleName, fileName);

        boolean res = false;
        // With no plugin name, only the system copy is tried, and only when fileName is non-empty;
        // otherwise false is returned.
        if (TextUtils.isEmpty(moduleName)) {
            Log.e("ModuleUpdateListenerImpl", "LoadUpdateLibrary don't upgrade plugin, moduleName: " + moduleName + ", fileName: " + fileName);
            if (!TextUtils.isEmpty(fileName)) {
                res = PluginLibraryLoader.getInstance().loadSystemLibrary(moduleName, fileName);
            }
        } else {
            // A resolved name goes through the update-first load with its system fallback.
            res = PluginLibraryLoader.getInstance().loadLibrary(moduleName, fileName);
        }

        return res;
    }

    @Override
    public String GetSystemFilePath(String moduleName, String fileName) {
        Log.i("ModuleUpdateListenerImpl", "GetSystemFilePath moduleName: " + moduleName + ", fileName: " + fileName);

        Context context = TvTencentSdk.getmInstance().getContext();
        String libFilePath = null;
        PluginInfo pluginInfo = PluginUpdate.getInstance().getPluginInfo(getPluginName(moduleName, fileName));
        // Drops the last segment of the files directory path and appends /lib/: a files directory
        // of /data/data/app/files gives /data/data/app/lib/ followed by fileName.
        String appPath =  context.getFilesDir().getPath().substring(0, context.getFilesDir().getPath().lastIndexOf(File.separator));
        String sp = File.separator + "lib" + File.separator;
        appPath = appPath + sp;
        libFilePath = appPath + fileName;
        File filePath = new File(libFilePath);
        if (filePath.exists() && filePath.isFile()) {
            Log.i("ModuleUpdateListenerImpl", "GetSystemFilePath libFilePath: " + libFilePath);
            PluginUtils.report(103, pluginInfo, fileName + " find");
        } else {
            PluginUtils.report(104, pluginInfo, fileName + " no find");
            Log.e("ModuleUpdateListenerImpl", "GetSystemFilePath libFilePath: " + libFilePath + " not found");
            // Null instead of the unchecked path, so callers can tell that the file is missing.
            libFilePath = null;
        }
        return libFilePath;
    }

    @Override
    public String GetUpdateFilePath(String moduleName, String fileName) {
        Log.i("ModuleUpdateListenerImpl", "GetUpdateFilePath moduleName: " + moduleName + ", fileName: " + fileName);
        String pluginFilePath = null;
        moduleName = getPluginName(moduleName, fileName);
        PluginInfo pluginInfo = PluginUpdate.getInstance().getPluginInfo(moduleName);
        if (TextUtils.isEmpty(moduleName)) {
            PluginUtils.report(104, pluginInfo, fileName + " no find");
            Log.e("ModuleUpdateListenerImpl", "GetUpdateFilePath need so file name exception, moduleName: " + moduleName + ", fileName: " + fileName);
        } else {
            // The found report is sent as soon as a plugin name resolves, before the lookup, which
            // may still return null.
            PluginUtils.report(103, pluginInfo, fileName + " find");
            pluginFilePath = PluginLibraryLoader.getInstance().getUpdateFilePath(moduleName, fileName);
        }
        return pluginFilePath;
    }

    /**
     * A non-empty moduleName decides alone, and fileName is consulted only when moduleName is
     * empty. For example, moduleName "player_core_x" gives unisdk_core, and an empty moduleName
     * with "libp2pproxy.so" gives unisdk_p2p. A non-empty moduleName that matches no rule returns
     * null even if fileName would match, and both empty also return null.
     */
    private String getPluginName(String moduleName, String fileName) {
        String pluginName = null;
        if (TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(fileName)) {
            // The checks run in order, so a name matching several rules gets the first one.
            if (fileName.endsWith("p2pproxy.so")) {
                pluginName = "unisdk_p2p";
            } else if(fileName.startsWith("libPlayerCore") || fileName.startsWith("libTxCodec")) {
                pluginName = "unisdk_core";
            } else if (fileName.contains("ckeygenerator")) {
                pluginName = "unisdk_ckey";
            }
        } else if (!TextUtils.isEmpty(moduleName)) {
            if (moduleName.endsWith("p2p")) {
                pluginName = "unisdk_p2p";
            } else if (moduleName.startsWith("player_core")) {
                pluginName = "unisdk_core";
            } else if(moduleName.contains("ckey")) {
                pluginName = "unisdk_ckey";
            }
        } else {
            Log.e("ModuleUpdateListenerImpl", "getPluginName fail, moduleName: " + moduleName + ", fileName:" + fileName);
        }

        Log.i("ModuleUpdateListenerImpl", "getPluginName pluginName: " + pluginName);
        return pluginName;
    }

    @Override
    public void checkModuleUpdate(String moduleName, String fileName) {
        Log.i("ModuleUpdateListenerImpl", "checkModuleUpdate paramString1: " + moduleName + ", paramString2: " + fileName);
    }

}
