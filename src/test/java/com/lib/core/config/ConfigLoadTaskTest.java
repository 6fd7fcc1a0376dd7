/*
 * Checks that a config handed to the load task replaces the stored one. The bundled config is
 * loaded and one quoted value is altered. The result is fed to the task as the HTTP reply, the
 * task is run, and the manager is reloaded. The reloaded text must equal the download exactly.
 */
package com.lib.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lib.io.FileUtils;
import com.lib.trans.event.http.HttpTaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoadTaskTest {

    /** A downloaded config that parses is the one that the next reload reads. */
    @Test
    public void aDownloadedConfigIsReadByReload() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigManager.getInstance().load(context);
        // Changing one value makes the download differ from the asset, so a match after reload
        // shows the download was read.
        String downloaded = FileUtils.readAssetText(context, ConfigManager.CONFIG_FILE_NAME).replace("\"21100\"", "\"21200\"");
        HttpTaskResult reply = new HttpTaskResult();
        reply.setMessage(downloaded);
        ConfigLoadTask task = new ConfigLoadTask();
        task.inputs(reply);

        assertTrue(task.doTask());
        ConfigManager.getInstance().reload(context);
        assertEquals(downloaded, ConfigManager.getInstance().getConfigText());
    }
}
