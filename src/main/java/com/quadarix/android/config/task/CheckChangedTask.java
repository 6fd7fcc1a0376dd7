package com.quadarix.android.config.task;

/**
 * 检查和本地插件的新版本
 */
public class CheckChangedTask extends BaseConfigTask {

    @Override
    public boolean doTask() {
        if (!super.doTask() && result.localConfig != null && result.remoteConfig != null) {
            // Throws if either version is null; only the version string decides
            // changed.
            if (!result.localConfig.version.equals(result.remoteConfig.version)) {
                result.changed = true;
            } else {
                result.changed = false;
            }
        }
        return true;
    }
}
