package com.lib.core.config;

import com.lib.io.FileUtils;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.trans.event.http.JsonTask;

/**
 * Validates a downloaded config and stores it only when it parses.
 */
public class ConfigLoadTask extends JsonTask {

    private HttpTaskResult params;

    @Override
    public <Params> void inputs(Params params) {
        super.inputs(params);
        this.params = (HttpTaskResult) params;
    }

    @Override
    public <TResult> TResult outputs() {
        return super.outputs();
    }

    @Override
    public boolean doTask() {
        super.doTask();

        AppConfig config = new AppConfig();
        // The parsed result is discarded; only the raw text is written, to be read on a later load
        // or reload.
        boolean result = ConfigParser.parse(config, params.getMessage());

        if (result) {
            // Writes into the directory named by the current config's file path under the fixed
            // config file name.
            FileUtils.writeDirFile(ConfigManager.getInstance().getContext(),
                    ConfigManager.getInstance().getConfig().fileConfig.path,
                    ConfigManager.CONFIG_FILE_NAME, params.getMessage());
        }

        return result;
    }
}
