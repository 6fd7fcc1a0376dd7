/*
 * Tests the plug-in API at start-up and in its error paths. Heard records the listener's calls in
 * order: start, each result's status name, then finish. One test runs the app config event and
 * expects success with nothing loading. One feeds a config without plug-in info and expects a
 * parser error. One asks for a class of a plug-in that was never loaded. The last checks that
 * cleaning old versions matches whole plug-in folder names, not prefixes.
 */
package com.renleria.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lib.ad.util.AdSdkInterface;
import com.lib.router.RouteOpener;
import com.lib.trans.event.EventParams;
import com.quadarix.android.InitHelper;
import com.quadarix.android.config.AppConfigManager;
import com.renleria.loader.info.PluginInfo;
import com.renleria.loader.manager.LoadListener;
import com.renleria.loader.manager.PluginLoadException;
import com.renleria.loader.plugin.PluginFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginApiTest {

    static class Heard implements LoadListener {
        final List<String> events = new ArrayList<>();

        public void onLoadStart() {
            events.add("start");
        }

        public void onLoadResult(String pluginName, LoadStatus status, String msg) {
            events.add(status.name());
        }

        public void onLoadFinish() {
            events.add("finish");
        }
    }

    @Before
    public void init() {
        InitHelper.initPlugins();
    }

    /** The start's plug-in load (the app config lists none): the event ends in success and nothing is left loading. */
    @Test
    public void theStartsPlugInLoadOfTheAppConfigSucceeds() throws Exception {
        // The slot starts null, so its becoming non-null shows the feedback came, whatever success
        // it carried.
        final Boolean[] answer = new Boolean[1];
        AppConfigManager.getInstance().runEvent(new EventParams.Feedback() {
            public <T> void processFeedback(int type, String message, boolean success, T data) {
                answer[0] = success;
            }
        });

        // waitFor idles the main looper in 50 ms steps, at most 300 of them, so feedback posted
        // there can arrive.
        assertTrue(RouteOpener.waitFor(() -> answer[0] != null));
        assertTrue(answer[0]);
        assertFalse(PluginApi.isLoadingPlugin());
        assertFalse(PluginApi.isPluginLoaded("advertise"));
    }

    @Test
    public void aConfigWithoutPlugInInfoIsAParserError() {
        Heard heard = new Heard();

        assertFalse(PluginApi.loadPlugins("{\"core\":{}}", heard));

        // The list must match exactly, so a finish call after the parser error would fail the
        // test.
        assertEquals(Arrays.asList("start", "ERROR_PARSER"), heard.events);
        assertFalse(PluginApi.isLoadingPlugin());
    }

    @Test
    public void aClassOfAPlugInThatIsNotLoadedIsRefused() {
        // The load is run without a listener, only so the loader holds the app config's plug-in
        // list before loadClass is asked.
        PluginApi.loadPlugins(AppConfigManager.getInstance().getConfigJson(), null);
        try {
            PluginApi.loadClass("advertise", "com.app.ad.common.AdSdkInterfaceImpl");
            fail("no advertise plug-in is loaded");
        } catch (PluginLoadException expected) {
            // The exception's message is also the assertion message, so a failure shows what was
            // said; it must name the plug-in.
            assertTrue(expected.getMessage(), expected.getMessage().contains("advertise"));
        }
        assertNull("the ad interface does without it", AdSdkInterface.ins());
    }

    /** Cleaning old versions keeps the current files of a plug-in whose name starts with another's. */
    @Test
    public void cleaningOldVersionsKeepsAnotherPlugInsCurrentFiles() throws Exception {
        File plugins = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plugins");
        File apk = new File(plugins, "apk");
        // Folders under apk are named plug-in name plus version: player1 and playerExt2 are
        // current, and player0 is an old player version.
        new File(plugins, "opt").mkdirs();
        new File(apk, "player1").mkdirs();
        // playerExt2 starts with player, so matching by prefix alone would count it as an old
        // player version and remove it.
        new File(apk, "playerExt2").mkdirs();
        new File(apk, "player0").mkdirs();

        PluginFileUtils.cleanOldVersions(RuntimeEnvironment.getApplication(), Arrays.asList(
                new PluginInfo("player", "1", "", null, 0, "", "", "", ""),
                new PluginInfo("playerExt", "2", "", null, 0, "", "", "", "")));

        assertTrue(new File(apk, "player1").exists());
        assertTrue(new File(apk, "playerExt2").exists());
        assertFalse(new File(apk, "player0").exists());
    }
}
