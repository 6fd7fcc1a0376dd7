/*
 * Sets the final status of a changed-config run. An error status already recorded by an earlier
 * step is left as is; otherwise a restartFlag of 1 in the remote config yields SUCCESS_APP_RESTART
 * and any other value yields SUCCESS. It always returns true and changes nothing when the config
 * was unchanged.
 */
package com.quadarix.android.config.task;

import android.content.Context;

import com.renleria.loader.info.PluginInfo;
import com.renleria.loader.plugin.PluginFileUtils;
import com.quadarix.android.config.AppConfigManager;
import com.quadarix.android.config.result.ConfigResult;

/**
 * 最终配置任务：
 *     根据远程配置决定最终状态（是否需要重启）
 */
public class FinalizeConfigTask extends BaseConfigTask {
    @Override
    public boolean doTask() {
        if (!super.doTask()) {
            if (result.status != null) {
                if (result.status != null) {
                    switch (result.status) {
                        case ERROR_HTTP:
                        case ERROR_JSON_PARSER:
                        case ERROR_NO_SPACE:
                        case ERROR_DOWN_APK:
                        case ERROR_VALIDATE:
                        case ERROR_REFRESH:
                            return true;
                        default:
                            break;
                    }
                }
            }
            // Reached with a null status or a success status such as SUCCESS from validation, so
            // remoteConfig must be non-null here.
            if (result.remoteConfig.restartFlag == 1) {
                //触发进程重启
                result.status = ConfigResult.ConfigStatus.SUCCESS_APP_RESTART;
            } else {
                result.status = ConfigResult.ConfigStatus.SUCCESS;
            }
        }
        return true;
    }


    private void installPlugins() {
        Context context = AppConfigManager.getInstance().getContext();
        for (PluginInfo p : result.remoteConfig.plugins) {
            PluginFileUtils.deletePlugin(context, p);
        }
    }
}
