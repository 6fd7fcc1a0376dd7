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
     * Unlike the other tasks, this one takes an HttpTaskResult and creates a fresh ConfigResult
     * itself.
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

        boolean need_work = true;

        result = new ConfigResult();

        // Any code other than 200 is treated as a failed fetch; the message is kept as
        // errorMessage.
        if (response.getCode() != HttpURLConnection.HTTP_OK) {
            //http错误，记录错误信息
            Log.e(TAG, response.getMessage());
            result.status = ConfigResult.ConfigStatus.ERROR_HTTP;
            result.errorMessage = response.getMessage();

        } else {

            //服务端md5
            String server_content = response.getMessage();
            String server_path_sign = Md5Utils.md5(server_content);

            //本地md5
            String local_path =  AppConfigManager.getInstance().getConfigJson();
            // Both hashes are taken over whatever string getConfigJson returns, compared with the
            // server body.
            String local_path_sign = Md5Utils.md5(local_path);

            /**
             * 无法计算md5或者md5都一样，表示配置文件是没有发生改变的，反之发生改变
             * 则需要解析配置文件
             */
            if (TextUtils.isEmpty(server_path_sign) ||
                    TextUtils.isEmpty(local_path_sign) ||
                    server_path_sign.equals(local_path_sign)) {
                // When either hash is empty the config also counts as unchanged, so later tasks do
                // nothing.
                result.status = ConfigResult.ConfigStatus.SUCCESS_CONFIG_NO_CHANGED;
            } else {
                try {
                    result.rawJson = server_content;
                    // If the server config parses but the local one fails, remoteConfig stays null
                    // and status becomes ERROR_JSON_PARSER.
                    AppConfigData serverConfig = PluginConfigParser.parseAppConfig(server_content);
                    AppConfigData localConfig = PluginConfigParser.parseAppConfig(local_path);
                    result.localConfig = localConfig;
                    result.remoteConfig = serverConfig;
                } catch (ConfigParseException e) {
                    Log.e(TAG, e.getMessage());
                    result.status = ConfigResult.ConfigStatus.ERROR_JSON_PARSER;
                    result.errorMessage = e.getMessage();
                    need_work = false;
                }
            }
        }

        // false only on a parse error; HTTP errors still return true and later tasks skip on the
        // status.
        return need_work;

    }
}
