/*
 * Checks what BiLogHelper writes into BiStorage. sent reads the stored strategy rows, parses each
 * row's data as JSON and keeps the logs objects of one log type, retrying until it finds the
 * expected number. setUp keeps the start's upload from taking the events away and empties the
 * store first, so the counts include only the current test's events.
 */
package com.lib.bilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bi.server.BIManager;
import com.bi.server.database.BiStorage;
import com.bi.server.database.DbSchema;
import com.bi.server.database.LogQuery;
import com.quadarix.android.InitHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Page events as the app logs them, through the app's BI reporter into the store that is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class BiLogHelperTest {

    @Before
    public void setUp() {
        // As on a fresh start, before the network broadcast: the BI server's environment has not
        // answered, so the start's scheduled upload does not take this test's events along (an
        // earlier test's broadcast leaves the process-wide config in test mode).
        BIManager.getInstance().getConfigStore().setTestMode(false);
        // Runs after test mode is turned off, so the start it triggers sees the same config as a
        // fresh start.
        InitHelper.initPlugins();
        // The store starts empty, as on a fresh install: in a full run it holds other tests'
        // events, and reaching the upload batch would take this test's events along.
        BiStorage.deleteStrategy(new LogQuery(false, true, false, null));
    }

    /** The events of one log type that the BI reporter stored for upload, once there are as many as expected. */
    private List<JSONObject> sent(String logType, int count) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Up to 250 tries 20 ms apart, about five seconds, stopping as soon as enough events are
        // found; the first try does not sleep.
        for (int i = 0; i < 250 && found.size() < count; i++) {
            Thread.sleep(i == 0 ? 0 : 20);
            // Each try rereads the whole store, so the list is cleared rather than added to.
            found.clear();
            for (DbSchema.StrategyRow row : BiStorage.getStrategies(new LogQuery(true, false, false, ""))) {
                // Each row's data is a JSON object whose logs member is the event itself; a row
                // without it throws JSONException and fails the test.
                JSONObject logs = new JSONObject(row.data).getJSONObject("logs");
                if (logType.equals(logs.optString("log_type"))) {
                    found.add(logs);
                }
            }
        }
        // Too many events also fail here: the loop stops once it reaches count, but a single read
        // can find more than that.
        assertEquals(count, found.size());
        return found;
    }

    @Test
    public void anEventIsStoredForUploadWithTheCommonFields() throws Exception {
        Map<String, String> fields = BiLogHelper.getInstance().createParams();
        fields.put("button_info", "update_now");

        BiLogHelper.getInstance().logEvent("pop_up_dialog_action", false, fields);

        JSONObject event = sent("pop_up_dialog_action", 1).get(0);
        assertEquals("pop_up_dialog_action", event.getString("log_type"));
        assertEquals("update_now", event.getString("button_info"));
        assertEquals(BiLogHelper.getInstance().getSessionId(), event.getString("session_id"));
        // happen_time is stored as a string, so it is parsed before checking that it holds a
        // positive time.
        assertTrue(Long.parseLong(event.getString("happen_time")) > 0);
        assertTrue(event.has("page_id"));
        assertFalse("not primary: no path", event.has("path"));
    }

    @Test
    public void startAndEndShareOneUuid() throws Exception {
        BiLogHelper.getInstance().logEventWithType("play", "start", false, BiLogHelper.getInstance().createParams());
        BiLogHelper.getInstance().logEventWithType("play", "end", false, BiLogHelper.getInstance().createParams());
        // A second end follows with no start before it, so it has no start to share a uuid with.
        BiLogHelper.getInstance().logEventWithType("play", "end", false, BiLogHelper.getInstance().createParams());

        List<JSONObject> play = sent("play", 3);
        String start = null;
        List<Object> ends = new ArrayList<>();
        for (JSONObject event : play) {
            if ("start".equals(event.getString("status"))) {
                // The uuid of the single start event; a 36-character string matches the standard
                // UUID text form.
                start = event.getString("uuid");
            } else {
                // opt returns null when an end has no uuid, and the last assertion looks for that
                // null.
                ends.add(event.opt("uuid"));
            }
        }
        assertEquals(36, start.length());
        assertTrue("the end of the start shares its uuid: " + ends, ends.contains(start));
        assertTrue("an end without its start has none: " + ends, ends.contains(null));
    }
}
