/*
 * Enumerates install states, with UNKNOWN for a state that was not determined.
 */
package com.lib.e.install;

public enum InstallStatus {
    NOT_INSTALL,// 未安装
    TO_UPDATE,// 需要升级
    LATEST, // 最新版本
    DOWNLOADING, // 下载中
    UNKNOWN; // 未知
}
