/*
 * Hands the URL and callback to EventLauncher with a new TestTask, so the test-environment query
 * runs through the shared event dispatch.
 */
package com.bi.server.test;

import com.bi.server.dispatch.EventLauncher;
import com.bi.server.task.TestTask;
import com.lib.trans.event.EventParams;

public class TestEnvRequester {
    public static void request(String url, EventParams.Feedback feedback) {
        EventLauncher.launch(url, feedback, new TestTask());
    }
}
