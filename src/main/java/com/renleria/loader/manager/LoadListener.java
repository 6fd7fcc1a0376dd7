/*
 * Callbacks for a plugin load run: its start, a result whose status is success or names the failed
 * step, and its end.
 */
package com.renleria.loader.manager;

public interface LoadListener {
    enum LoadStatus {
        SUCCESS,
        ERROR_PARSER,
        ERROR_VALIDATE_MODULE_HOST,
        ERROR_UNZIP_APK,
        ERROR_LOAD_RES
    }

    void onLoadStart();

    void onLoadResult(String pluginName, LoadStatus status, String msg);

    void onLoadFinish();
}
