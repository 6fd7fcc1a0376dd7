/*
 * Static helpers for the plugin update flow: they unpack, copy and delete plugin files across
 * zips, assets and app storage, take MD5 digests, parse a plugin description XML, keep settings in
 * the "plugin_setting" SharedPreferences file and send report events. Zip reading goes through
 * readConfigFileFromZip, which hands the entry's stream to getDescXML to build a PluginDescValue.
 * Asset copying walks the asset tree with copyAssetDirToFiles and writes each leaf with
 * copyAssetFileToFiles, while copyDir and copyFile do the same for plain directories. Every member
 * is static and holds no mutable state of its own; persisted state lives only in the shared
 * preferences file.
 */
package com.tencent.ktsdk.main.plugupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PluginUtils {
    /**
     * Uppercase digits, so every hex string built here, and so every digest from checkMD5, is in
     * uppercase.
     */
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    public static final int WRONG_PLUGIN_VERSON = -1;
    public static final String MODULE_UNISDK = "unisdk";
    public static final String MODULE_UNISDK_CORE = "unisdk_core";
    public static final String MODULE_UNISDK_P2P = "unisdk_p2p";
    public static final String MODULE_UNISDK_CKEY = "unisdk_ckey";
    public static final String PLUGIN_NEED_UPDATE_KEY = "plugin_need_update";
    public static final int PLUGIN_NO_NEED_UPDATE = 0;
    public static final int PLUGIN_NEED_UPDATE = 1;
    public static final String PLUGIN_LAST_RIGHT_TYPE_KEY = "plugin_last_right_type";
    public static final int PLUGIN_LAST_RIGHT_TYPE_BASE = 0;
    public static final int PLUGIN_LAST_RIGHT_TYPE_UPDATE = 1;
    public static final int INSTALL_SUCCESS = 0;
    public static final int INSTALL_FAILED = 1;
    public static final String PLUGIN_CACHE_DIR_NAME = "plugin_cache";
    public static final String PLUGIN_INSTALL_DIR_NAME = "plugin_install";
    public static final String PLUGIN_INSTALL_DIR_BASE_NAME = "plugin_install_base";
    public static final String PLUGIN_SETTINGS = "plugin_setting";
    public static final String PLUGIN_LAST_DEPRESS_SHELL_VNCODE = "plugin_last_depress_shell_vncode";
    public static final String PLUGIN_LAST_DEPRESS_SHELL_VNNAME = "plugin_last_depress_shell_vnname";
    public static final String PLUGIN_REPORT_KEY = "last_report_msg";
    /**
     * Holds the same value as PLUGIN_INSTALL_DIR_BASE_NAME, the asset folder that isPluginModel
     * lists.
     */
    public static final String PLUGIN_ASSET_ROOT = "plugin_install_base";
    public static final int ERROR_NETWORK = 101;
    public static final int ERROR_SERVER_RESPONSE = 102;
    public static final int ERROR_INVALID_FILE = 103;
    public static final int ERROR_IO = 104;
    public static final int ERROR_OTHERS = 105;
    public static final int ERROR_INVALID_SHELLVERSION = 106;
    public static final int ERROR_INVALID_INNER_FILE = 107;
    public static final int ERROR_INVALID_PATCHVERSION = 108;
    public static final int ERROR_NOSUPPORT_PLUGIN = 109;
    public static final int ERROR_PLUGIN_INIT_FAILED = 110;

    public static final int REPORTE_CODE_LOAD_FAIL = 2; //加载失败
    public static final int REPORT_CODE_DOWNLOAD_FAIL = 1; //下载插件失败
    public static final int REPORT_CODE_DOWNLOAD_SUCC = 100; //下载插件成功
    public static final int REPORT_CODE_VERSION_CHECK_FAIL = 3; //检查升级失败
    public static final int REPORT_CODE_LOAD_UPDATE_FAIL_LOAD_BASE_SUCC = 4; // 起来加载升级插件代表失败，加载基线代表成功，其余为失败
    public static final int REPORT_CODE_LOAD_BASE_SUCC = 101; //加载基线插件成功
    public static final int REPORT_CODE_LOAD_SUCC = 102; //加载升级插件成功
    public static final int REPORT_CODE_LOAD_BASE_FAIL = 5; //加载失败
    public static final int REPORT_CODE_GET_BASE_SO_PATH_SUCC = 103; //getBaseSoPath 成功，包括so需要copy则copy，或者在assets下就不需要copy
    public static final int REPORT_CODE_GET_BASE_SO_PATH_FAIL = 104; //getBaseSoPath 失败
    public static final int REPORT_CODE_GET_UPDATE_SO_PATH_SUCC = 105; //getUpdateSoPath 成功
    public static final int REPORT_CODE_GET_UPDATE_SO_PATH_FAIL = 106; //getUpdateSoPath 失败
    public static final int REPORT_CODE_UNZIP_BASE_FAIL = 6; //解压基线或者无升级时的assets资源失败, 这里是加载过程解压失败
    public static final int REPORT_CODE_GETUPDATEINFO_FAIL = 7; //获取升级版本信息失败
    public static final int REPORT_CODE_CHECKMD5_FAIL = 8; //校验md5失败
    public static final int REPORT_CODE_CHECKHOST_FAIL = 9; //校验HOST失败
    public static final int REPORT_CODE_UNZIP_UPDATE_FAIL = 10; //解压升级插件失败
    public static final int REPORT_CODE_PARSE_UPDATE_XML_FAIL = 11; //解析升级XML失败
    public static final int REPORT_CODE_CHECK_PLUGIN_VERSION_FAIL = 12; //插件版本号异常
    private static final int REPORT_CODE_EAGLE_EYE_MAX_CODE = 99; // 大眼报警的最大值
    private static final int REPORT_CODE_EAGLE_EYE_MIN_CODE = 0; // 大眼报警的最小值

    public static final int DEFAULT_VERSION_CODE = 0; // PluginInfo-plugin_version 失败，默认返回0
    public static final String UNISDK_JAR_NAME = "unisdk.jar";

    private static final String TAG = "PluginUtils";

    /**
     * Emits two hex characters per byte, high nibble first, so a 16-byte MD5 digest becomes 32
     * characters; an empty array gives an empty string.
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 240 before the unsigned shift keeps negative bytes in 0..15: byte -1
            // (0xFF) gives index 15 here and 15 below, so "FF", and byte 10 gives "0A".
            builder.append(HEX_DIGITS[(bytes[i] & 240) >>> 4]);
            builder.append(HEX_DIGITS[bytes[i] & 15]);
        }
        return builder.toString();
    }

    /**
     * @throws Exception
     * @Description 解压文件
     */
    public static void UnZipFolder(String zipFileString, String outPathString)
            throws Exception {
        ZipInputStream inZip = null;
        FileOutputStream out = null;
        try {
            // The canonical form of this directory is the boundary that every entry's output file
            // is checked against.
            File baseDir = new File(outPathString + File.separator);
            inZip = new ZipInputStream(new FileInputStream(zipFileString));
            ZipEntry zipEntry = null;
            String szName = null;
            // Entries are handled in the order the archive stores them, streaming each file's
            // bytes straight from the zip stream.
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // strip the trailing separator to get the folder name
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPathString
                            + File.separator + szName);
                    // An entry name such as "../x" resolves outside outPathString, so isInsideDir
                    // returns false and extraction stops with an IOException before anything is
                    // written for it.
                    if (!isInsideDir(baseDir, folder)) {
                        throw new IOException("zip entry outside target dir: " + zipEntry.getName());
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(outPathString + File.separator + szName);
                    if (!isInsideDir(baseDir, file)) {
                        throw new IOException("zip entry outside target dir: " + zipEntry.getName());
                    }
                    // A file entry can come before any entry for its folder, so missing parent
                    // folders are created here first.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    out = new FileOutputStream(file);
                    byte buffer[] = new byte[1024];
                    int len;
                    while ((len = inZip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including the IOException from the boundary check, reaches the caller
            // wrapped in a plain Exception.
            throw new Exception(e);
        } finally {
            if (inZip != null)
                inZip.close();

            if (null != out) {
                out.close();
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator stops a sibling from passing as a child: with base "/data/plug",
        // the target "/data/plug2/a" does not start with "/data/plug/" and is rejected, while
        // "/data/plug/a" is accepted.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // The second test accepts the target when it is the base folder itself.
        return targetPath.startsWith(basePath) || (targetPath + File.separator).equals(basePath);
    }

    /**
     * 计算文件的MD5（大写十六进制），失败返回null
     */
    public static String checkMD5(final File file) {
        MessageDigest memessageDigest = null;
        InputStream inputstream = null;
        try {
            // Any failure, such as a missing file or an unavailable algorithm, is logged and falls
            // through to the null result below, so callers must check for null.
            inputstream = new FileInputStream(file);
            int i = 0;
            byte[] buf = new byte[1024];
            memessageDigest = MessageDigest.getInstance("MD5");
            // Reads in 1 KB blocks and feeds each block to the digest until the stream reports no
            // more bytes.
            while ((i = inputstream.read(buf)) > 0) {
                memessageDigest.update(buf, 0, i);
            }
            return toHexString(memessageDigest.digest());
        } catch (Exception e) {
            Log.e(TAG, "checkMd5 error " + e.getMessage());
        } finally {
            if (inputstream != null) {
                try {
                    inputstream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * @param file 要删除的文件夹的所在位置
     * @Description: 递归删除文件夹
     */
    public static void recursionDeleteFile(File file) {
        // A path that is neither a file nor a directory, for example one that does not exist, is
        // left untouched.
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // File.delete only removes empty folders, so children are removed depth-first before
            // the folder itself; a null listing is treated the same as an empty one.
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                recursionDeleteFile(f);
            }
            file.delete();
        }
    }

    /**
     * 读取升级后插件apk里的配置文件
     */
    public static PluginDescValue readConfigFileFromZip(String zipFile, String filePath) throws Exception {
        // Returns null when the zip has no entry named filePath; otherwise returns whatever
        // getDescXML builds from that entry.
        PluginDescValue value = null;
        InputStream istream = null;
        ZipFile zipFileObj = null;
        try {
            File zip = new File(zipFile);
            if (zip == null) {
                return null;
            }
            zipFileObj = new ZipFile(zip);
            if (zipFileObj != null) {
                // The entry name is matched exactly against the names stored in the zip.
                ZipEntry zipEntryXml = zipFileObj.getEntry(filePath);
                if (zipEntryXml != null) {
                    istream = zipFileObj.getInputStream(zipEntryXml);
                }
                if (istream != null) {
                    value = getDescXML(istream);
                }
            }
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            // Both the entry stream and the zip are closed even when parsing fails, and an error
            // while closing propagates to the caller.
            if (istream != null) {
                istream.close();
            }
            if (zipFileObj != null) {
                zipFileObj.close();
            }
        }
        return value;
    }

    /**
     * 根据 inputstream 获取 xml 并解析
     */
    public static PluginDescValue getDescXML(InputStream inputStream) {
        // Parsing errors are logged rather than thrown, so the caller receives whatever fields
        // were filled before the error, and that value can be partly empty.
        PluginDescValue value = null;
        try {
            // The pull parser reads the stream as UTF-8 and walks it event by event until
            // END_DOCUMENT.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(inputStream, "utf-8");

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The first event of a document is START_DOCUMENT, so the result object
                        // exists before any START_TAG branch writes into it.
                        value = new PluginDescValue();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = xpp.getName();

                        // These four simple tags are matched ignoring case and take their text
                        // content as is; host_info and files below need exact case.
                        if (tagName.equalsIgnoreCase("patch_ver_name")) {
                            value.mVersionName = xpp.nextText();
                            Log.i(TAG, "mVersionName:" + value.mVersionName);
                        } else if (tagName.equalsIgnoreCase("patch_ver")) {
                            value.mVersion = xpp.nextText();
                            Log.i(TAG, "patch_ver:" + value.mVersion);
                        } else if (tagName.equalsIgnoreCase("patch_name")) {
                            value.mPluginName = xpp.nextText();
                            Log.i(TAG, "patch_name:" + value.mPluginName);
                        } else if (tagName.equalsIgnoreCase("type")) {
                            value.mType = xpp.nextText();
                            Log.i(TAG, "type:" + value.mType);
                        } else if (tagName.equals("host_info")) {
                            List<PluginDepend> list = new ArrayList<PluginDepend>();
                            while (true) {
                                PluginDepend info = null;
                                if (xpp.nextTag() != XmlPullParser.END_TAG) {
                                    info = new PluginDepend();
                                    // require throws if the next tag is not host, which ends
                                    // parsing through the outer catch.
                                    xpp.require(XmlPullParser.START_TAG, null, "host");
                                } else {
                                    break;
                                }
                                while (true) {
                                    if (xpp.nextTag() != XmlPullParser.END_TAG) {
                                        String name = xpp.getName();
                                        String content = xpp.nextText();
                                        if ("name".equalsIgnoreCase(name)) {
                                            info.setPluginName(content);
                                            Log.i(TAG, "host name:" + content);
                                        } else if ("min_ver".equalsIgnoreCase(name)) {
                                            // Version limits must be decimal integers; text such
                                            // as "1.2" makes parseInt throw and stops parsing,
                                            // leaving mDepends unset.
                                            info.setMiniVersion(Integer.parseInt(content));
                                            Log.i(TAG, "host min_ver:" + content);
                                        } else if ("max_ver".equalsIgnoreCase(name)) {
                                            info.setMaxVersion(Integer.parseInt(content));
                                            Log.i(TAG, "host max_ver:" + content);
                                        }
                                        // nextText leaves the parser on the child's end tag, so
                                        // this confirms that the child held text only; a nested
                                        // element makes nextText throw.
                                        xpp.require(XmlPullParser.END_TAG, null, name);
                                    } else {
                                        break;
                                    }
                                }
                                // The loop above exits on the end tag of host, confirmed here
                                // before the entry is added.
                                xpp.require(XmlPullParser.END_TAG, null, "host");
                                list.add(info);
                            }
                            value.mDepends = list;
                        } else if (xpp.getName().equals("files")) {
                            Map<String, String> res = new HashMap<String, String>();
                            String filename = null;
                            String md5 = null;
                            while (true) {
                                if (xpp.nextTag() != XmlPullParser.END_TAG) {
                                    xpp.require(XmlPullParser.START_TAG, null, "file");
                                } else {
                                    break;
                                }
                                while (true) {
                                    if (xpp.nextTag() != XmlPullParser.END_TAG) {
                                        String name = xpp.getName();
                                        String content = xpp.nextText();
                                        if ("file_name".equalsIgnoreCase(name)) {
                                            Log.i(TAG, "file file_name:" + content);
                                            filename = content;
                                        } else if ("file_md5".equalsIgnoreCase(name)) {
                                            Log.i(TAG, "file file_md5:" + content);
                                            md5 = content;
                                        }
                                        xpp.require(XmlPullParser.END_TAG, null, name);
                                    } else {
                                        break;
                                    }
                                }

                                xpp.require(XmlPullParser.END_TAG, null, "file");
                                // An entry is stored only when both its name and its digest hold
                                // text.
                                if (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(md5)) {
                                    res.put(filename, md5);
                                }
                            }
                            value.mFilesMD5 = res;
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        xpp.getName();

                }
                // Both long branches above leave the parser on the closing tag of host_info or
                // files, so this advances past it to the next sibling.
                eventType = xpp.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "error:" + e.getMessage());
        }
        return value;
    }

    /**
     * 拷贝Assets目录下所有的文件到files目录
     */
    public static void copyAssetDirToFiles(Context context, String rootPath, String fileName) throws IOException {
        // The destination mirrors the asset path under fileName: rootPath "plugin_install_base"
        // with child "a.jar" ends up at fileName/plugin_install_base/a.jar.
        File dir = new File(fileName + File.separator + rootPath);
        // if directory fails exists(), make it.
        dir.mkdirs();
        AssetManager assetManager = context.getAssets();
        String[] children = assetManager.list(rootPath);
        for (String child : children) {
            String childPath = rootPath + "/" + child;
            String[] grandChildPaths = assetManager.list(childPath);
            Log.i(TAG, "copyAssetDirToFiles, child:" + childPath + ", destname: " + fileName);
            // AssetManager.list returns an empty array for a file, so an entry with no children is
            // copied as a file and any other entry is walked recursively.
            if (grandChildPaths.length == 0) {
                PluginUtils.copyAssetFileToFiles(context, childPath, fileName);
            } else {
                copyAssetDirToFiles(context, childPath, fileName);
            }
        }
    }

    public static void copyDir(String oldPath, String newPath) throws Exception {
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return;
        }
        File oldFile = new File(oldPath);
        // Copies the source folder itself, not only its contents: copyDir("/a/b", "/c") creates
        // "/c/b" and copies each child into it.
        String fileName = oldPath.substring(oldPath.lastIndexOf(File.separator) + 1, oldPath.length());
        String newFilePath = newPath + File.separator + fileName;
        File newFile = new File(newFilePath);
        // if directory fails exists(), make it.
        newFile.mkdirs();
        // A null listing, when oldPath is not a readable folder, leaves only the created
        // destination folder.
        String[] filelist = oldFile.list();
        if (filelist != null) {
            for (String file : filelist) {
                String oldFilePath = oldPath + "/" + file;
                File temp = new File(oldFilePath);
                String[] files = temp.list();
                // A plain file goes to copyFile. A directory recurses, even when it has no
                // entries.
                if (files != null) {
                    copyDir(oldFilePath, newFilePath);
                } else {
                    copyFile(oldFilePath, newFilePath);
                }
            }
        }
    }

    public static void copyFile(String oldPath, String newPath) throws Exception {
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            File oldFile = new File(oldPath);
            in = new FileInputStream(oldFile);
            // The whole file is read into one buffer sized by available() and written out in a
            // single call.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            String fileName = "";
            // The destination keeps the source's last name segment: copyFile("/a/b/x.so", "/c/b")
            // writes "/c/b/x.so".
            int index = oldPath.lastIndexOf(File.separator);
            if (index != -1) {
                fileName = File.separator + oldPath.substring(index + 1, oldPath.length());
            }
            File newDir = new File(newPath);
            // The destination folder is created first so that the new file can be created inside
            // it.
            newDir.mkdirs();
            File newFile = new File(newPath + fileName);
            newFile.createNewFile();
            fos = new FileOutputStream(newFile);
            fos.write(buffer);
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            if (in != null)
                in.close();

            if (fos != null)
                fos.close();
        }
    }

    public static boolean isPluginModel() {
        boolean result = false;
        try {
            // Reads the context from UniSDKShell, so that instance must hold a context before this
            // is called.
            Context context = UniSDKShell.getmInstance().getContext();
            AssetManager assetManager = context.getAssets();
            String[] children = assetManager.list(PluginUtils.PLUGIN_INSTALL_DIR_BASE_NAME);
            // The answer is true only when the APK assets hold at least one entry under
            // plugin_install_base; any exception counts as false.
            result = (children != null && children.length != 0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "isPluginModel exception: " + e.getMessage());
            result = false;
        }
        Log.i(TAG, "isPluginModel isPluginModel: " + result);
        return result;
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // All four getters and setters read and write the same private "plugin_setting" file, so
        // keys are shared across every caller.
        return context.getSharedPreferences(PLUGIN_SETTINGS, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PLUGIN_SETTINGS, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void saveInt(Context context, String key, int value) {
        // commit writes synchronously, and its success result is not checked.
        context.getSharedPreferences(PLUGIN_SETTINGS, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static void saveString(Context context, String key, String value) {
        context.getSharedPreferences(PLUGIN_SETTINGS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void saveIntForModule(Context context, String key, String moduleName, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PLUGIN_SETTINGS, Context.MODE_PRIVATE);
        // Keeps one JSON object per key, holding one int per module: with key
        // "plugin_need_update", storing 1 for "unisdk" and then 0 for "unisdk_core" leaves
        // {"unisdk":1,"unisdk_core":0}.
        String jsonStr = sharedPreferences.getString(key, null);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                // Parsing the existing string keeps the other modules' values; putting a module
                // that is already present replaces its value.
                JSONObject jsonObject = new JSONObject(jsonStr);
                jsonObject.put(moduleName, value);
                sharedPreferences.edit().putString(key, jsonObject.toString()).commit();
            } catch (Exception e) {
                Log.e(TAG, "saveIntForModule " + e.getMessage());
                // On failure the same parse, put and commit steps run once more; if the stored
                // string is not valid JSON both attempts throw and the stored value is left
                // unchanged.
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    jsonObject.put(moduleName, value);
                    sharedPreferences.edit().putString(key, jsonObject.toString()).commit();
                } catch (Exception ex) {
                    Log.e(TAG, "saveIntForModule " + ex.getMessage());
                }
            }
        } else {
            try {
                // With no stored string yet, a fresh object is started holding only this module.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(moduleName, value);
                sharedPreferences.edit().putString(key, jsonObject.toString()).commit();
            } catch (Exception e) {
                Log.e(TAG, "saveIntForModule " + e.getMessage());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(moduleName, value);
                    sharedPreferences.edit().putString(key, jsonObject.toString()).commit();
                } catch (Exception ex) {
                    Log.e(TAG, "saveIntForModule " + ex.getMessage());
                }
            }
        }
    }

    public static Map<String, Object> getSharepreferenceMap(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PLUGIN_SETTINGS, Context.MODE_PRIVATE);
        // Builds a snapshot of six settings whose values mix strings, possibly null, with one int,
        // so callers must check each value's type before using it.
        Map<String, Object> map = new HashMap<>();
        String unisdkValue = sharedPreferences.getString(PluginUtils.MODULE_UNISDK, null);
        String unisdkCoreValue = sharedPreferences.getString(PluginUtils.MODULE_UNISDK_CORE, null);
        String unisdkP2pValue = sharedPreferences.getString(PluginUtils.MODULE_UNISDK_P2P, null);
        String unisdkCKeyValue = sharedPreferences.getString(PluginUtils.MODULE_UNISDK_CKEY, null);
        // Defaults to 0 for the code and the text "0" for the name when no value has been saved
        // yet.
        int lastDepressShellVnCode = sharedPreferences.getInt(PluginUtils.PLUGIN_LAST_DEPRESS_SHELL_VNCODE, 0);
        String lastDepressShellVnName = sharedPreferences.getString(PluginUtils.PLUGIN_LAST_DEPRESS_SHELL_VNNAME, "0");
        map.put(PluginUtils.MODULE_UNISDK, unisdkValue);
        map.put(PluginUtils.MODULE_UNISDK_CORE, unisdkCoreValue);
        map.put(PluginUtils.MODULE_UNISDK_P2P, unisdkP2pValue);
        map.put(PluginUtils.MODULE_UNISDK_CKEY, unisdkCKeyValue);
        map.put(PluginUtils.PLUGIN_LAST_DEPRESS_SHELL_VNCODE, lastDepressShellVnCode);
        map.put(PluginUtils.PLUGIN_LAST_DEPRESS_SHELL_VNNAME, lastDepressShellVnName);
        Log.i(TAG, map.toString());
        return map;
    }

    /**
     * 拷贝一个Assets文件到files目录
     */
    public static void copyAssetFileToFiles(Context context, String oldPath, String newPath) throws IOException {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open(oldPath);
            // Copies the whole asset in one read sized by available(), and writes it to newPath
            // joined with the asset's own relative path.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            File file = new File(newPath + File.separator + oldPath);
            // The parent folder of this path must already exist, which copyAssetDirToFiles ensures
            // by creating it before copying its children.
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(buffer);
        } catch (IOException e) {
            // The IOException is wrapped again, so callers see the first failure as its cause.
            throw new IOException(e);
        } finally {
            if (is != null)
                is.close();

            if (fos != null)
                fos.close();
        }
    }

    public static String getShellVersName() {
        // The shell version name and code come from constants in ShellVersionMng, fixed when the
        // code is compiled.
        return ShellVersionMng.Shell_Version_name;
    }

    public static int getShellVersCode() {
        return ShellVersionMng.Shell_Version_Code;
    }

    public static void report(int msgCode, PluginInfo info, String msg) {
        String pluginName = "";
        int pluginVersion = 0;
        // A null info is reported with an empty plugin name and version 0.
        if (info != null) {
            pluginName = info.getPluginName();
            pluginVersion = info.getPluginVersion();
        }
        Properties p = new Properties();
        // Properties is a Hashtable, which rejects null values, so msg must not be null; a null
        // plugin name is replaced by an empty string for the same reason.
        p.put("code", msgCode);
        p.put("version", pluginVersion);
        p.put("pluginName", pluginName == null ? "" : pluginName);
        p.put("msg", msg);
        // Forwards the four fields to the TvTencentSdk instance, which must already exist when
        // report is called.
        TvTencentSdk.getmInstance().reportPluginUpgrade(p);
    }
}
