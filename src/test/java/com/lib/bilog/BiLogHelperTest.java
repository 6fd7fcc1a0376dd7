package com.lib.bilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bi.client.AgentConfig;
import com.bi.client.BIAgent;
import com.bi.client.report.ReportApi;
import com.bi.client.request.JsonRequest;
import com.quadarix.android.InitHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BiLogHelperTest {

    /** Takes the place of the BI service's reporter: keeps each event that the agent hands on. */
    static class Reporter implements ReportApi {
        final List<JsonRequest> events = new CopyOnWriteArrayList<>();

        public void init(Context context, AgentConfig config) {
        }

        public void putProperties(Map<String, String> properties) {
        }

        public void reportEvent(JsonRequest request) {
            events.add(request);
        }

        public void putProperty(String content, String baseInfo) {
        }

        public void reportEventImmediately(JsonRequest request) {
            events.add(request);
        }

        public void putNestedProperty(String name, String key, String value) {
        }

        public void setConfig(String key, String value) {
        }

        public void setChannel(String channel) {
        }

        public String getConfig(String key) {
            return "";
        }

        public void flush() {
        }

        public void logVideoEvent(boolean encrypted, boolean compressed, String sessionId, String channel) {
        }

        public void logAdEvent(boolean encrypted, boolean compressed, String sessionId, String channel, String productId,
                String version, String appName, String extraInfo) {
        }
    }

    private final Reporter reporter = new Reporter();

    @Before
    public void setUp() {
        InitHelper.initPlugins();
        BIAgent.getInstance().init(reporter);
    }

    @After
    public void tearDown() {
        InitHelper.initPlugins();
    }

    /** The events of one log type that reached the agent, once there are as many as expected. */
    private List<JSONObject> sent(String logType, int count) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < 250 && found.size() < count; i++) {
            Thread.sleep(i == 0 ? 0 : 20);
            found.clear();
            for (JsonRequest event : reporter.events) {
                if (logType.equals(event.params.optString("log_type"))) {
                    found.add(event.params);
                }
            }
        }
        assertEquals(count, found.size());
        return found;
    }

    @Test
    public void eventGoesToTheBiAgentWithTheCommonFields() throws Exception {
        Map<String, String> fields = BiLogHelper.getInstance().createParams();
        fields.put("button_info", "update_now");

        BiLogHelper.getInstance().logEvent("pop_up_dialog_action", false, fields);

        JSONObject event = sent("pop_up_dialog_action", 1).get(0);
        assertEquals("pop_up_dialog_action", event.getString("log_type"));
        assertEquals("update_now", event.getString("button_info"));
        assertEquals(BiLogHelper.getInstance().getSessionId(), event.getString("session_id"));
        assertTrue(Long.parseLong(event.getString("happen_time")) > 0);
        assertTrue(event.has("page_id"));
        assertFalse("not primary: no path", event.has("path"));
    }

    @Test
    public void startAndEndShareOneUuid() throws Exception {
        BiLogHelper.getInstance().logEventWithType("play", "start", false, BiLogHelper.getInstance().createParams());
        BiLogHelper.getInstance().logEventWithType("play", "end", false, BiLogHelper.getInstance().createParams());
        BiLogHelper.getInstance().logEventWithType("play", "end", false, BiLogHelper.getInstance().createParams());

        List<JSONObject> play = sent("play", 3);
        String start = play.get(0).getString("uuid");
        assertEquals(36, start.length());
        assertEquals(start, play.get(1).getString("uuid"));
        assertEquals("end", play.get(1).getString("status"));
        assertNull("an end without its start", play.get(2).opt("uuid"));
    }
}
