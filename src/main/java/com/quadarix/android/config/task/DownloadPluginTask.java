/*
 * Downloads the apk of each remote-config plugin that is not yet present under the app's files
 * directory in plugins/apk, named name plus version plus ".apk". It first requires free space on
 * the data partition to exceed twice the total size of the missing apks. Each apk is then
 * downloaded to a .tmp file and renamed on success, its final path is stored in the plugin's
 * label, and it is prepared through PluginFileUtils. Failures are added to result.plugins and set
 * ERROR_DOWN_APK, while doTask always returns true.
 */
package com.quadarix.android.config.task;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.renleria.loader.info.PluginInfo;
import com.renleria.loader.manager.PluginLoadException;
import com.renleria.loader.plugin.PluginFileUtils;
import com.lib.net.NetOptions;
import com.lib.net.NetResponse;
import com.lib.net.RequestConfig;
import com.lib.net.TransportFactory;
import com.quadarix.android.config.AppConfigManager;
import com.quadarix.android.config.result.ConfigResult;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;

/**
 * 更新插件：
 *  1、下载插件
 */
public class DownloadPluginTask extends BaseConfigTask {

    static final String TAG = "DownPluginTask";

    @Override
    public boolean doTask() {

        // An HTTP error leaves remoteConfig null; there is nothing to download then.
        if (!super.doTask() && result.remoteConfig != null) {

            long totalSpace = getFreeSpace();   //可用空间

            String dir = AppConfigManager

                    .getInstance().getContext().getFilesDir().getAbsolutePath()

                    + File.separator + "plugins" + File.separator + "apk";

            long requiredSpace = 0;

            // Only apks missing from disk count toward requiredSpace; ones already downloaded cost
            // nothing.
            for (PluginInfo p : result.remoteConfig.plugins) {

                //如果本地是没有插件apk的，则需要剩余的空间大于未被下载的插件的空间
                if (!new File(dir, p.name + p.version + ".apk").exists()) {
                    requiredSpace += p.fileSize;
                }
            }

            // Twice the missing size must fit. With missing apks of 30 MB and 20 MB, requiredSpace
            // is 50 MB, so 100 MB free passes and 99 MB gives ERROR_NO_SPACE without downloading
            // anything.
            if (requiredSpace * 2 > totalSpace) {
                result.status = ConfigResult.ConfigStatus.ERROR_NO_SPACE;
            } else {
                File rootDir = new File(dir);
                if (!rootDir.exists()) {
                    rootDir.mkdirs();
                }

                Iterator<PluginInfo> iterator = result.remoteConfig.plugins.iterator();
                // Each plugin is handled in turn; those whose apk already exists are not
                // downloaded again.
                while (iterator.hasNext()) {
                    PluginInfo p = iterator.next();
                    //如果本地是没有插件apk的，则需要下载
                    File file = new File(dir, p.name + p.version + ".apk");
                    // A plugin whose name or version makes the path resolve outside rootDir is not
                    // downloaded and is reported as failed.
                    if (!isInDir(rootDir, file)) {
                        result.plugins.add(p);
                        // Success never resets status, so one failing plugin leaves ERROR_DOWN_APK
                        // for the whole run while the loop goes on with the rest.
                        result.status = ConfigResult.ConfigStatus.ERROR_DOWN_APK;
                    } else if (!file.exists()) {

                        /**
                         * 保存路径先命名为 + .tmp，下载完成后则重命名
                         */
                        File tempFile = new File(dir, p.name + p.version + ".apk.tmp");
                        // p.description serves as the download URL.
                        NetResponse response = download(p.description, tempFile.getAbsolutePath());
                        if (response.getCode().getValue() == HttpURLConnection.HTTP_OK) {

                            //全部下载完成后重命名
                            if (tempFile.exists()) {
                                tempFile.renameTo(file);
                                // ValidateConfigTask later reads this label as an entry in its
                                // validation whitelist.
                                p.label = file.getAbsolutePath();

                                //准备好插件包
                                try {
                                    PluginFileUtils.prepareApk(AppConfigManager.getInstance().getContext(), p);
                                } catch (PluginLoadException e) {
                                    Log.e(TAG, e.getMessage());
                                    result.plugins.add(p);
                                    result.status = ConfigResult.ConfigStatus.ERROR_DOWN_APK;
                                }
                            }
                        } else {
                            result.plugins.add(p);
                            result.status = ConfigResult.ConfigStatus.ERROR_DOWN_APK;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * trailing separator keeps a sibling such as "apk2" from matching "apk", and an IOException
     * counts as outside.
     */
    private static boolean isInDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private NetResponse download(String url, String dest) {
        NetOptions options = new NetOptions();
        options.setUrl(url);
        RequestConfig config = new RequestConfig();
        config.getPayload().setPath(dest);
        config.getPayload().setMode(1);
        return TransportFactory.create(config).execute(options);
    }


    /**
     * 获取手机总空间大小
     */
    private long getTotalSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Bytes currently available on the data partition, as available block count times block size.
     */
    private long getFreeSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }
}
