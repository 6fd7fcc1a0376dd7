package com.renleria.loader.plugin;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import android.content.Context;
import android.text.TextUtils;

import com.renleria.loader.info.PluginInfo;
import com.renleria.loader.manager.PluginLoadException;
import com.lib.service.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 插件辅助类，包括copy、解压、删除
 */
public class PluginFileUtils {

    static final String TAG = "jigsaw.FileUtils";
    
    public static final String FILE_URI_PREFIX = "file:///";
	public static final String DIR_PLUGINS = "plugins";
	public static final String DIR_APK = "apk";
	public static final String DIR_DEX = "dex";
    public static final String DIR_LIBS = "libs";
    public static final String DIR_OPT = "opt";
    public static final String DIR_ASSETS = "assets";
    public static final String DIR_RES = "res";
    public static final String DEX_SUFFIX = ".dex";
    
    private static final int BUFFER_SIZE = 4096;

    public static void prepareApk(Context hostContext, PluginInfo plugin) throws PluginLoadException {
        // Shared base directory, e.g. /data/data/<pkg>/files/plugins/apk; deletePlugin and
        // cleanOldVersions rebuild the same path, so all three must stay in step.
        String dataDirPath = hostContext.getFilesDir().getAbsolutePath() + File.separator + DIR_PLUGINS + File.separator + DIR_APK;
        // Extraction directory, with name and version joined without a separator, e.g. name "pay"
        // and version "1.2" give .../plugins/apk/pay1.2.
        String apkPath = dataDirPath + File.separator + plugin.name + plugin.version;
        if (plugin.label.startsWith(FILE_URI_PREFIX)) {
            copyAssetApk(hostContext, plugin, dataDirPath, apkPath);
        } else {
            extractPlugin(plugin, apkPath);
        }
    }

    private static void copyAssetApk(Context hostContext, PluginInfo plugin, String dataDirPath, String apkPath) throws PluginLoadException {
        String assetsName = plugin.label.split(FILE_URI_PREFIX)[1];
        String copiedApkPath = dataDirPath + File.separator + plugin.name + plugin.version + ".apk";
        File pluginFile = new File(copiedApkPath);
        if (!pluginFile.getParentFile().exists()) {
            pluginFile.getParentFile().mkdirs();
        }

        FileOutputStream fos = null;
        InputStream is = null;
        try {
            is = hostContext.getAssets().open(assetsName);
            fos = new FileOutputStream(pluginFile);
            int len = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            while (true) {
                len = is.read(buffer);
                if (len == -1) {
                    break;
                }
                fos.write(buffer, 0, len);
            }
            // Pointing label at the copied file makes the extractPlugin call below read from the
            // copy instead of the asset URI.
            plugin.label = copiedApkPath;
        } catch (IOException e) {
            // Clearing label on failure means a later extractPlugin call on this plugin does
            // nothing, because it skips empty labels.
            plugin.label = "";
            Logger.getInstance().log("PluginManager", "-handleAssetsApk : " + e.getMessage());
            throw new PluginLoadException("复制" + copiedApkPath + "文件出错" + e.getMessage(), e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Logger.getInstance().log("PluginManager", "-handleAssetsApk : " + e.getMessage());
            }
        }
        // Reached only when the copy succeeded, because a copy failure throws from the catch block
        // first.
        extractPlugin(plugin, apkPath);
    }

    /**
     * 解压缩apk文件或加压中包含的文件
     *
     * @param plugin Plugin
     * @param extractDirPath 解压目录
     * @throws PluginLoadException
     */
    public static void extractPlugin(PluginInfo plugin, String extractDirPath) throws PluginLoadException {
    	// An empty or null label leaves the plugin untouched and raises no error.
    	if (!TextUtils.isEmpty(plugin.label)) {
    		try {
    			// 解压文件到extractDirPath
    			new ZipFile(plugin.label).extractAll(extractDirPath);
    			// The renamed dex, e.g. pay1.2/pay1.2.dex, is the exact file that
    			// PluginLoader.loadPlugin checks for to decide whether extraction can be skipped.
    			File dexFile = new File(extractDirPath + File.separator + "classes.dex");
    			File newfile = new File(extractDirPath + File.separator + plugin.name + plugin.version + DEX_SUFFIX);
    			dexFile.renameTo(newfile);// 给classes.dex重命名

    			// versionName holds the dex file path
    			plugin.versionName = newfile.getAbsolutePath();
    			// entryClass ends up holding the extraction directory; PluginLoader.loadResource
    			// passes it on to the plugin's resource implementation through setPluginFile.
    			plugin.entryClass = extractDirPath;
    			// 存储so文件地址
    			File libs = new File(extractDirPath + File.separator + "lib");
                StringBuffer libPath = new StringBuffer();
                if (libs.exists()) {
                	appendFilePaths(libs, libPath);
                }
                // Holds every file found under lib, each followed by File.pathSeparator, e.g.
                // "/.../lib/armeabi/a.so:/.../lib/armeabi/b.so:", or an empty string when there is
                // no lib directory.
                plugin.minHostVersion = libPath.toString();
    		} catch (ZipException e) {
                Logger.getInstance().log("PluginManager", "-handleNormalApk : " + e.getMessage());
                throw new PluginLoadException("解压" + plugin.label + "出错" + e.getMessage(), e);
            }
    	}
    }
    
    /**
     * Walks the tree depth-first and appends only regular files, each followed by
     * File.pathSeparator, so the result keeps a trailing separator.
     */
    public static void appendFilePaths(File file, StringBuffer sb) {
    	if (file.isDirectory()) {
    		for (File f : file.listFiles()) {
    			appendFilePaths(f, sb);
    		}
    	} else {
    		sb.append(file.getAbsolutePath());
    		sb.append(File.pathSeparator);
    	}
    }

    /**
     * Removes both products of prepareApk: the copied <name><version>.apk and the <name><version>
     * extraction directory.
     */
    public static void deletePlugin(Context context, PluginInfo plugin) {
        final String dataDirPath = context.getFilesDir().getAbsolutePath() + File.separator + DIR_PLUGINS + File.separator + DIR_APK;

        String apkPath = dataDirPath + File.separator + plugin.name + plugin.version;
        new File(apkPath + ".apk").delete();
        
        deletePath(apkPath);
    }
    
    public static void deletePath(String path) {
        File file = new File(path);
        deleteRecursively(file);
        file.delete();
    }
   
    /**
     * Children are removed before their directory, because File.delete succeeds only on empty
     * directories.
     */
    private static void deleteRecursively(File file) {     
        if (file.isDirectory()){
            for (File child : file.listFiles())
                deleteRecursively(child);
            file.delete();
        } else
        	file.delete();
    } 
    
    /**
     * 将输入流写入文件中
     * 
     * @param input 输入流
     * @param dst 文件
     * @throws java.io.IOException
     */
    public static void copyStreamToFile(InputStream input, File dst) throws IOException {
        // Clearing an existing destination lets the temporary file take its place on rename; a new
        // destination only needs its parent directories created.
        if (dst.exists()) {
            dst.delete();
        } else {
            dst.getParentFile().mkdirs();
        }
        // Data is written to "<dst>.temp" and renamed at the end, so a copy that stops part-way
        // leaves only the .temp file under the destination name's sibling.
        File tmp = new File(dst.getAbsolutePath() + ".temp");
        FileOutputStream output = new FileOutputStream(tmp);
        int read = 0;
        byte[] buffer = new byte[1024];
        while (-1 != (read = input.read(buffer))) {
            output.write(buffer, 0, read);
        }
        output.close();
        // Both streams are closed here on success, so callers should not rely on reading from
        // input afterwards.
        input.close();
        tmp.renameTo(dst);// 重命名
    }
    
    /**
     * Returns true for any non-null file, whether or not it existed or the delete worked; only
     * null yields false.
     */
    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        } else {
            if (file.exists()) {
            	file.delete();
            }
            return true;
        }
    }
    
    /**
     * 删除进程下载文件下已经安装的老版本插件文件
     * @param context
     * @param newPlugins
     */
    public static void cleanOldVersions(Context context, List<PluginInfo> newPlugins) {
        String filesDirPath = context.getFilesDir().getAbsolutePath();
        final String dataDirPath = filesDirPath + File.separator + DIR_PLUGINS + File.separator + DIR_APK;
        final String optimizedDexPath = filesDirPath + File.separator + DIR_PLUGINS + File.separator + DIR_OPT;

        File plugin = new File(dataDirPath);
        File dexCache = new File(optimizedDexPath);
        // Matching is by name prefix: files starting with the plugin name but not the name+version
        // of any listed plugin are stale, so a plugin whose name prefixes another's keeps its files.
        for (PluginInfo newp : newPlugins) {
        	String newPluginPath = dataDirPath + File.separator + newp.name + newp.version;
        	
        	String newPluginName = newp.name;
        	
        	// Example: with pay version 1.3 listed, pay1.2.apk and the pay1.2 directory start with
        	// "pay" but not "pay1.3", so both are removed, while pay1.3 and pay1.3.apk stay.
        	for (File f : plugin.listFiles()) {
        		if (f.isFile() && f.getName().startsWith(newPluginName)) {
        			if (!isCurrent(f.getName(), newPlugins)) {
        				deleteQuietly(f);
        			}
        		} else if (f.isDirectory() && f.getName().startsWith(newPluginName)) {
        			if (!isCurrent(f.getName(), newPlugins)) {
        				deleteRecursively(f);
        			}
        		}
        	}
        	
        	//delete stale opt dex
        	for (File f : dexCache.listFiles()) {
        		// Optimized dex files in plugins/opt are matched the same way, with no
        		// file-versus-directory split.
        		if (f.getName().startsWith(newPluginName)) {
        			if (!isCurrent(f.getName(), newPlugins)) {
        				deleteQuietly(f);
        			}
        		}
        	}
        }
    }

    /**
     * A file counts as current when its name starts with the name+version of any listed plugin,
     * not just the one being scanned.
     */
    private static boolean isCurrent(String fileName, List<PluginInfo> plugins) {
        for (PluginInfo p : plugins) {
            if (fileName.startsWith(p.name + p.version)) {
                return true;
            }
        }
        return false;
    }
}
