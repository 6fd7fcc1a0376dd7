/*
 * Checks the apks of all plugins in the remote config with ApkValidator, including dex, SHA and
 * MD5 checks, and records SUCCESS or ERROR_VALIDATE with the validator's message. It is skipped
 * when the config is unchanged or an HTTP, parse, download or space error is already set, and it
 * always returns true.
 */
package com.quadarix.android.config.task;

import android.content.Context;

import com.renleria.loader.info.PluginInfo;
import com.quadarix.android.config.AppConfigManager;
import com.quadarix.android.config.result.ConfigResult;
import com.quadarix.android.signature.ApkValidator;
import com.quadarix.android.signature.SignatureConfig.SignatureConfigBuilder;
import com.quadarix.android.signature.SignatureConfig.SignatureResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 校验配置任务：
 * 校验远程配置中插件的apk
 */
public class ValidateConfigTask extends BaseConfigTask {

    @Override
    public boolean doTask() {
        if (!super.doTask()) {

            // Returning here also matters because an HTTP error leaves remoteConfig null, which
            // the loop below would dereference.
            if (result.status != null) {
                //已有错误则跳过校验
                switch (result.status) {
                    case ERROR_HTTP:
                    case ERROR_JSON_PARSER:
                    case ERROR_DOWN_APK:
                    case ERROR_NO_SPACE:
                        return true;
                    default:
                        break;
                }
            }

            SignatureConfigBuilder builder = new SignatureConfigBuilder();

            Context context = AppConfigManager.getInstance().getContext();

            builder.setContext(context);

            List<String> whiteList = new ArrayList<>();

            // For apks fetched in this run, label holds the file path set by DownloadPluginTask;
            // for apks already on disk, that task does not set it.
            for (PluginInfo p : result.remoteConfig.plugins) {
                whiteList.add(p.label);
            }


            builder.setWhiteList(whiteList).setCheckDex(true).setCheckSha(true).setCheckMd5(true);

            SignatureResult s = ApkValidator.validateApk(builder.build());
            if (s.getEnabled()) {
                result.status = ConfigResult.ConfigStatus.SUCCESS;
            } else {
                result.status = ConfigResult.ConfigStatus.ERROR_VALIDATE;
                result.errorMessage = s.getMessage();
            }
        }

        return true;
    }


}
