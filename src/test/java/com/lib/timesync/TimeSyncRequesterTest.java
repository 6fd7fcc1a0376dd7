/*
 * Tests TimeSyncRequester against ContentServer. A sync with an empty host stores the server's
 * time in seconds under time_stamp, along with a sync date. A host that refuses the connection
 * makes the feedback report failure and stores no time. Answer records the feedback, and sync
 * polls until it arrives.
 */
package com.lib.timesync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lib.trans.event.EventParams;
import com.lib.util.StorageUtil;
import com.quadarix.android.InitHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TimeSyncRequesterTest {

    static class Answer implements EventParams.Feedback {
        /**
         * volatile because feedback may be written on another thread than the polling one. success
         * is written before called, so a reader that sees called also sees success.
         */
        volatile boolean called;
        boolean success;

        public <T> void processFeedback(int type, String message, boolean success, T result) {
            this.success = success;
            this.called = true;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Polls at most 1000 rounds of a 20 ms sleep and a main looper idle, about 20 s, since the
     * feedback may be posted to the main looper.
     */
    private static Answer sync(String host) throws InterruptedException {
        InitHelper.initPlugins();
        Answer answer = new Answer();
        TimeSyncRequester.requestTimeSync(host, answer);
        for (int i = 0; i < 1000 && !answer.called; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("feedback came", answer.called);
        return answer;
    }

    @Test
    public void theServersTimeIsFetchedThroughTheDomainTableAndStored() throws Exception {
        // With an empty host, the host is taken from the domain table.
        Answer answer = sync("");

        assertTrue(answer.success);
        long stamp = Long.parseLong((String) StorageUtil.getMemory("time_stamp"));
        // time_stamp holds seconds, so it is compared with now in seconds. A 120 s margin allows
        // for the request's time.
        assertTrue("seconds of now: " + stamp, Math.abs(stamp - System.currentTimeMillis() / 1000) < 120);
        assertNotNull(StorageUtil.getMemory("time_sync_date"));
    }

    @Test
    public void aHostThatDoesNotAnswerFailsTheSync() throws Exception {
        // Removed first, so a value stored by the other test cannot satisfy the null check below.
        StorageUtil.removeMemory("time_stamp");
        // Port 1 on localhost is expected to refuse the connection, so the request fails.
        Answer answer = sync("localhost:1");

        assertFalse(answer.success);
        assertTrue(StorageUtil.getMemory("time_stamp") == null);
    }
}
