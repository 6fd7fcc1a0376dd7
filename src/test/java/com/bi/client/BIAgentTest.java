/*
 * Follows events from BiEventBase into strategy rows in BiStorage, which the tests poll while
 * idling the main looper. The first test checks one stored row's payload and its eventId. The
 * second checks that rows build up below the config store's log max count, and that the store is
 * empty once the count is reached. The third runs an AppenderTask with no active network and
 * expects its row to be stored.
 */
package com.bi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bi.server.BIManager;
import com.bi.server.database.BiStorage;
import com.bi.server.database.DbSchema;
import com.bi.server.database.LogQuery;
import com.bi.server.task.AppenderTask;
import com.lib.analytics.impl.BiEventBase;
import com.quadarix.android.InitHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class BIAgentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * The app's start, as on a fresh install: the upload store empty and the BI server's
     * environment not yet asked (earlier tests leave both in the process-wide BI storage and config).
     */
    @Before
    public void start() {
        // The upload test waits for test mode to turn true after the connectivity broadcast.
        // Without this reset, a true value left by an earlier test would end that wait at once.
        BIManager.getInstance().getConfigStore().setTestMode(false);
        InitHelper.initPlugins();
        BiStorage.deleteStrategy(new LogQuery(false, true, false, null));
    }

    private static List<DbSchema.StrategyRow> stored() {
        return BiStorage.getStrategies(new LogQuery(true, false, false, ""));
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), for a row whose data contains the page name
     * in quotes; if none shows up, it returns null. The quotes make "home" match only that exact
     * JSON string value.
     */
    private static DbSchema.StrategyRow storedRow(String page) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            for (DbSchema.StrategyRow row : stored()) {
                if (row.data.contains("\"" + page + "\"")) {
                    return row;
                }
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    /**
     * Returns the last count seen instead of a boolean, so a failing assertEquals reports how many
     * rows there were.
     */
    private static int waitForRows(int count) throws InterruptedException {
        for (int i = 0; i < 250 && stored().size() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return stored().size();
    }

    @Test
    public void anEventTaggedWithTheBaseInfoIsStoredForItsUpload() throws Exception {
        BiEventBase.sendTypeOneEvents(Collections.singletonMap("page", "home"));

        DbSchema.StrategyRow row = storedRow("home");
        assertNotNull(row);
        JSONObject payload = new JSONObject(row.data);
        // numbered in the process's run of requests
        assertTrue(payload.getJSONObject("logs").getInt("log_count") > 0);
        assertTrue(payload.has("base_info"));
        assertEquals("the log URL the app configures", "http://opinfo.service.example/log/YOUR_APP_KEY", row.eventId);
    }

    @Test
    public void onceTheConfiguredCountIsStoredTheBatchIsUploadedAndRemoved() throws Exception {
        // On a connection the BI server's environment is asked first; uploads wait for it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits up to about 5 s for the config store to switch into test mode before reading the
        // batch size from it.
        for (int i = 0; i < 250 && !BIManager.getInstance().getConfigStore().isTestMode(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int batch = BIManager.getInstance().getConfigStore().getLogMaxCount();

        // Counts from the rows already stored, so exactly batch - 1 rows exist. For example, a
        // batch of 10 with 0 stored sends 9 events, and the event on the next line is the tenth.
        for (int k = stored().size(); k < batch - 1; k++) {
            BiEventBase.sendTypeOneEvents(Collections.singletonMap("page", "lesson" + k));
        }
        assertEquals("kept while fewer than the count", batch - 1, waitForRows(batch - 1));
        BiEventBase.sendTypeOneEvents(Collections.singletonMap("page", "last lesson"));
        assertEquals("the batch went to the server and was removed", 0, waitForRows(0));
    }

    @Test
    public void anImmediatePersistentLogThatFailsToUploadIsStoredForTheBatch() throws Exception {
        // With no active network info the device looks offline, so the task's upload cannot reach
        // the server.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        AppenderTask task = new AppenderTask();
        task.inputs(new DbSchema.StrategyRow("", "{\"logs\":[{\"page\":\"offline\"}]}", 7, 0, "", false, 1));
        task.doTask();
        assertNotNull(storedRow("offline"));
    }
}
