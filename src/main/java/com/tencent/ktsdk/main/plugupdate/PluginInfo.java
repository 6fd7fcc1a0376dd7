/*
 * Holds one plugin's descriptor: its jar and lib file names, base and update directory paths, type
 * code, version, MD5 and host version bounds. The seven-argument constructor stores names and
 * paths, then parses a JSON string of last known state. From that it picks the update or base
 * directory as current and records the choice as type 1 or 0. That type must be set before
 * setPluginVersion, which keeps the given version only when the type is 1.
 */
package com.tencent.ktsdk.main.plugupdate;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

public class PluginInfo {
    /**
     * Codes for pluginType; nothing in this class branches on them.
     */
    public static final int type_dex = 1;
    public static final int type_apk = 2;
    public static final int type_so = 3;
    public static final int type_so_res = 4;
    public static final int type_apk_so_res = 5;

    private boolean isNeedUpdate;   //是否更新状态
    private String pluginName;  //插件的名称
    private String pluginJarName; //插件的jar文件名
    private List<String> libs;  //插件的lib文件名
    private String pluginBaseDir;   //插件Base包路径
    private String pluginUpdateDir; //插件Update包路径
    private String pluginCurrentDir;    //当前使用插件包路径
    private int pluginCurrentDirType;   //当前使用插件包类型，0为Base包，1为Update包
    private int pluginType; //插件的类型，值是上面type_*值其中一个
    private int pluginVersion;  //插件的版本号
    private String md5Value;    //插件的MD5值
    private int miniHostVersion;    //插件的最小宿主版本
    private int maxHostVersion; //插件的最大宿主版本

    public PluginInfo() {
    }

    public PluginInfo(String name, String jarName, List<String> libs, String baseDir, String updateDir, int type, String lastRightType) {
        pluginName = name;
        pluginJarName = jarName;
        this.libs = libs;
        pluginBaseDir = baseDir;
        pluginType = type;
        pluginUpdateDir = updateDir;
        initLocalValues(lastRightType, baseDir, updateDir);
    }


    /**
     * Chooses the current directory from the JSON text; an empty string or any parse exception
     * falls back to baseDir with type 0 and no update, so bad input never stops construction.
     */
    private void initLocalValues(String lastRightType, String baseDir, String updateDir) {
        try {
            if (TextUtils.isEmpty(lastRightType)) {
                setNeedUpdate(false);
                setPluginCurrentDirType(0);

                setPluginCurrentDir(baseDir);
                return;
            }
            JSONObject json = new JSONObject(lastRightType);
            // optInt treats a missing key as 0, so only an explicit value of 1 turns the update
            // flag on.
            boolean needUpdate = json.optInt("plugin_need_update", 0) == 1;
            int type = json.optInt("plugin_last_right_type", 0);

            setNeedUpdate(needUpdate);
            // Either flag picks the update directory: {"plugin_last_right_type":1} gives type 1
            // and updateDir, while {} gives type 0 and baseDir.
            if (isNeedUpdate() || type == 1) {
                setPluginCurrentDirType(1);

                setPluginCurrentDir(updateDir);
            } else {
                setPluginCurrentDirType(0);

                setPluginCurrentDir(baseDir);
            }
        } catch (Exception e) {
            // Same base-directory state as the empty-string case.
            setNeedUpdate(false);
            setPluginCurrentDirType(0);

            setPluginCurrentDir(baseDir);
        }
    }


    public String getPluginBaseDir() {
        return pluginBaseDir;
    }

    public void setPluginBaseDir(String pluginBaseDir) {
        this.pluginBaseDir = pluginBaseDir;
    }

    public String getPluginUpdateDir() {
        return pluginUpdateDir;
    }

    public void setPluginUpdateDir(String pluginUpdateDir) {
        this.pluginUpdateDir = pluginUpdateDir;
    }

    public String getPluginCurrentDir() {
        return pluginCurrentDir;
    }

    public void setPluginCurrentDir(String pluginCurrentDir) {
        this.pluginCurrentDir = pluginCurrentDir;
    }

    /**
     * 1 means the update directory and 0 the base directory; this setter and setPluginCurrentDir
     * are independent, so a caller changing one must change the other to keep them matching.
     */
    public void setPluginCurrentDirType(int type) {
        pluginCurrentDirType = type;
    }

    public int getPluginCurrentDirType() {
        return pluginCurrentDirType;
    }

    public void setPluginType(int type) {
        pluginType = type;
    }

    public int getPluginType() {
        return pluginType;
    }

    public String getPluginJarName() {
        return pluginJarName;
    }

    public void setPluginJarName(String pluginJarName) {
        this.pluginJarName = pluginJarName;
    }

    public List<String> getLibs() {
        return libs;
    }

    public void setLibs(List<String> libs) {
        this.libs = libs;
    }

    public String getMd5Value() {
        return md5Value;
    }

    public void setMd5Value(String md5Value) {
        this.md5Value = md5Value;
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public void setNeedUpdate(boolean is) {
        this.isNeedUpdate = is;
    }

    public String getPluginName() {
        return this.pluginName;
    }

    public void setPluginName(String name) {
        this.pluginName = name;
    }

    public int getPluginVersion() {
        return this.pluginVersion;
    }

    public void setPluginVersion(int version) {
        // Reads the type at call time: with type 0, setPluginVersion(5) stores 0, and a later type
        // change does not revisit the stored value.
        if (pluginCurrentDirType == 1) {
            this.pluginVersion = version;
        } else {
            this.pluginVersion = 0;
        }
    }

    public int getMiniHostVersion() {
        return miniHostVersion;
    }

    /**
     * Stored as given, with no comparison against maxHostVersion.
     */
    public void setMiniHostVersion(int version) {
        miniHostVersion = version;
    }

    public int getMaxHostVersion() {
        return maxHostVersion;
    }

    public void setMaxHostVersion(int version) {
        maxHostVersion = version;
    }
}
