package com.dranorix.libupdate;

import java.util.ArrayList;

/**
 * 可更新库接口。
 * 
 */
public interface IUpdatableLibrary {

    /**
     * 获取版本兼容信息。
     */
    public int getCompatible();
    
    /**
     * 获取库初始化时的 SDK 数值版本号。
     */
    public int getInitSdkVersionInt();
    
    /**
     * 获取库初始化时的 SDK 字符串版本号。
     */
    public String getInitSdkVersionString();
    
    /**
     * 获取可更新库的单库名列表。
     * @return {@link ArrayList}<p>可更新库的单库名列表。</p>
     */
    public ArrayList<String> getLibNames();

    /**
     * 获取库更新检查的字段值，用于定位库的更新文件。
     * @return {@link String}<p>库更新检查的字段值，用于定位库的更新文件。</p>
     */
    public String getLibraryTag();
    
    /**
     * 获取库更新检查的URL。
     */
    public String getUpdateCheckUrl();

    /**
     * 设置库更新文件夹。
     * @param srcPath
     *            <p>库更新文件夹路径</p>
     */
    public void setLibFolder(String srcPath);
}
