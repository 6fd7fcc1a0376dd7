/*
 * Background task that receives a downloaded config as an HTTP result and checks that it parses
 * into a complete AppConfig. Only then does it store the raw text as the config file. It does not
 * change the current config; a later load or reload picks up the stored file.
 */
package com.lib.core.config;

import com.lib.io.FileUtils;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.trans.event.http.JsonTask;

public class ConfigLoadTask extends JsonTask {

    private HttpTaskResult params;

    @Override
    public <Params> void inputs(Params params) {
        super.inputs(params);
        // inputs must run before doTask, and the params must be an HttpTaskResult or this cast
        // throws.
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
        boolean result = ConfigParser.parse(config, params.getMessage());

        if (result) {
            // Writes into the config directory under the fixed config file name, where load and
            // reload read it.
            FileUtils.writeDirFile(ConfigManager.getInstance().getContext(),
                    ConfigManager.CONFIG_DIR,
                    ConfigManager.CONFIG_FILE_NAME, params.getMessage());
        }

        return result;
    }
}
