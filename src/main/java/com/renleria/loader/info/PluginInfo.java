/*
 * Different code fills the same object. PluginConfigParser sets name, version, fileSize and
 * enabled, and puts the APK path in description. The constructors fill the identity and entry
 * fields. String fields such as description, label, versionName and entryClass default to empty
 * rather than null, while name, version and mainPackage start as null. No constructor gives
 * pluginLoader or hostLoader a value; they must be set on the object afterwards.
 */
package com.renleria.loader.info;

/**
 * Plain data holder describing one plugin; fields are public and filled either directly or by one
 * of the constructors below.
 */
public class PluginInfo {
    static final String TAG = "PluginInfo";
    /**
     * 插件名字
     */
    public String name;
    /**
     * 版本
     */
    public String version;
    /**
     * 描述
     */
    public String description = "";
    /**
     * 是否调试
     */
    public boolean debug = false;
    /**
     * 是否启用
     */
    public boolean enabled = true;
    /**
     * 插件label
     */
    public String label = "";
    /**
     * 插件类型
     */
    public PluginType type;
    /**
     * 版本号
     */
    public int versionCode;
    /**
     * 版本名称
     */
    public String versionName = "";
    /**
     * 主体
     */
    public String mainPackage;
    /**
     * 匹配最低宿主版本
     */
    public String minHostVersion = "";
    /**
     * 插件安装文件大小
     */
    public long fileSize;
    /**
     * 是否已经安装
     */
    public boolean installed;
    /**
     * 优先级
     */
    public int priority;
    /**
     * 入口类
     */
    public String entryClass = "";
    /**
     * 插件加载器
     */
    public ClassLoader pluginLoader;
    /**
     * 插件宿主加载器
     */
    public ClassLoader hostLoader;

    /**
     * Leaves every field at its declared default, so name, version, type and mainPackage stay null
     * until set.
     */
    public PluginInfo() {
    }

    /**
     * Leaves debug at false and priority at 0; fileSize, installed and both loaders keep their
     * defaults.
     */
    public PluginInfo(String name, String version, String label, PluginType type, int versionCode, String mainPackage, String minHostVersion, String versionName, String entryClass) {
        // The parameter list puts minHostVersion before versionName, and both are Strings. A
        // caller who swaps them compiles without error but stores each value in the other field.
        this.name = name;
        this.version = version;
        this.label = label;
        this.type = type;
        this.versionCode = versionCode;
        this.mainPackage = mainPackage;
        this.versionName = versionName;
        this.minHostVersion = minHostVersion;
        this.entryClass = entryClass;
    }

    /**
     * Same as the shorter constructor plus debug and priority. The two loader assignments write
     * each field to itself, so both loaders stay null after construction.
     */
    public PluginInfo(String name, String version, String label, PluginType type, int versionCode, String mainPackage, boolean debug, int priority, String minHostVersion, String versionName, String entryClass) {
        // In this constructor, debug and priority sit between mainPackage and minHostVersion, so
        // the two constructors' argument lists differ in the middle.
        this.name = name;
        this.version = version;
        this.label = label;
        this.type = type;
        this.versionCode = versionCode;
        this.mainPackage = mainPackage;
        this.debug = debug;
        this.priority = priority;
        this.versionName = versionName;
        this.minHostVersion = minHostVersion;
        this.entryClass = entryClass;
        pluginLoader = pluginLoader;
        hostLoader = hostLoader;
    }
}
