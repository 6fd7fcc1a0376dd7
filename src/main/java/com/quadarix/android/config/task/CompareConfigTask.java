/*
 * Turns the HTTP response carrying the server config into a fresh ConfigResult by comparing it
 * with the local config from AppConfigManager. A non-200 code becomes ERROR_HTTP and matching MD5
 * digests become SUCCESS_CONFIG_NO_CHANGED. Differing digests lead to both texts being parsed into
 * remoteConfig and localConfig, while status stays null.
 */
package com.quadarix.android.config.task;

import android.text.TextUtils;
import android.util.Log;

import com.lib.io.Md5Utils;
import com.lib.trans.event.http.HttpTaskResult;
import com.quadarix.android.config.AppConfigManager;
import com.quadarix.android.config.ConfigParseException;
import com.quadarix.android.config.result.AppConfigData;
import com.quadarix.android.config.result.ConfigResult;
import com.quadarix.android.config2.PluginConfigParser;

import java.net.HttpURLConnection;

/**
 * 比较配置信息任务
 */
public class CompareConfigTask extends BaseConfigTask {

    static final String TAG = "CompareConfigTask";

    //响应内容
    protected HttpTaskResult response;

    /**
     * Unlike the base task, the input here is the raw HttpTaskResult; the ConfigResult is created
     * in doTask.
     */
    @Override
    public <Params> void inputs(Params params) {
        this.response = (HttpTaskResult) params;
    }

    /**
     * 流程：
     * 1、校验响应内容是否正确，错误则记录错误状态
     * 2、远程配置文件和本地文件配置文件比较，相同则中断
     * 3、生成结果ConfigResult
     */
    @Override
    public boolean doTask() {

        // Only a parse failure makes doTask return false; an HTTP error still returns true with
        // ERROR_HTTP recorded.
        boolean needWork = true;

        result = new ConfigResult();

        if (response.getCode() != HttpURLConnection.HTTP_OK) {
            //http错误，记录错误信息
            Log.e(TAG, response.getMessage());
            result.status = ConfigResult.ConfigStatus.ERROR_HTTP;
            result.errorMessage = response.getMessage();

        } else {

            //服务端md5
            String serverJson = response.getMessage();
            String serverMd5 = Md5Utils.md5(serverJson);

            //本地md5
            String localJson =  AppConfigManager.getInstance().getConfigJson();
            String localMd5 = Md5Utils.md5(localJson);

            /**
             * 无法计算md5或者md5都一样，表示配置文件是没有发生改变的，反之发生改变
             * 则需要解析配置文件
             */
            if (TextUtils.isEmpty(serverMd5) ||
                    TextUtils.isEmpty(localMd5) ||
                    serverMd5.equals(localMd5)) {
                result.status = ConfigResult.ConfigStatus.SUCCESS_CONFIG_NO_CHANGED;
            } else {
                try {
                    // rawJson is set before parsing, so it keeps the server text even when parsing
                    // fails.
                    result.rawJson = serverJson;
                    AppConfigData serverConfig = PluginConfigParser.parseAppConfig(serverJson);
                    AppConfigData localConfig = PluginConfigParser.parseAppConfig(localJson);
                    result.localConfig = localConfig;
                    result.remoteConfig = serverConfig;
                } catch (ConfigParseException e) {
                    Log.e(TAG, e.getMessage());
                    result.status = ConfigResult.ConfigStatus.ERROR_JSON_PARSER;
                    result.errorMessage = e.getMessage();
                    needWork = false;
                }
            }
        }

        return needWork;

    }
}
