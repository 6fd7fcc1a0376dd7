/*
 * Mutable result passed between the config tasks. status records the outcome, the two
 * AppConfigData fields hold the parsed local and remote configs, and plugins collects entries that
 * failed to download or prepare.
 */
package com.quadarix.android.config.result;

import com.renleria.loader.info.PluginInfo;

import java.util.ArrayList;
import java.util.List;

public class ConfigResult {
    public boolean changed;  //判断是否有新的插件或者新的版本

    public ConfigStatus status;  //状态

    public String rawJson="";  //原始远程配置文件

    public AppConfigData localConfig;   //本地配置文件

    public AppConfigData remoteConfig;  //远程配置文件

    public String errorMessage="";  //错误信息

    public List<PluginInfo> plugins = new ArrayList<>();   //存储下载错误的插件

    public enum ConfigStatus {
        ERROR_HTTP,
        ERROR_JSON_PARSER,
        SUCCESS_CONFIG_NO_CHANGED,
        ERROR_DOWN_APK,
        ERROR_NO_SPACE,
        ERROR_VALIDATE,
        ERROR_REFRESH,
        SUCCESS_APP_RESTART,
        SUCCESS
    }


}
