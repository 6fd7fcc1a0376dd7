/*
 * Tests the live player's quality report through player events. Event 12 with video info starts a
 * report thread, which startLiveReport finds by comparing the threads alive before and after. One
 * test then sends event 108 with no data and expects the thread to end within 5 s. The other sends
 * event 113 with an error code map and checks the logged report. It must carry that code and a
 * full error code other than zero.
 */
package com.tencent.qqlive.mediaplayer.report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Set;

/** The live player's quality report, as the player's events reach it. */
@RunWith(RobolectricTestRunner.class)
public class FeatureReporterTest {
    /** Starts the report of a live video as the player does (event 12); answers its new report thread. */
    private static Thread startLiveReport(FeatureReporter reporter) {
        // The threads alive before the event let a report thread left over from another test be
        // told apart from the new one.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        reporter.onPlayerEvent(12, 0, 0, null, new TVK_PlayerVideoInfo(1, "v1", "c1"));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("TVK_LivePlayerQualityReport") && !before.contains(thread)) {
                return thread;
            }
        }
        // null when no new thread of that name is seen right after the event.
        return null;
    }

    @Test
    public void aStopWithNoDataEndsTheReportThread() throws Exception {
        FeatureReporter reporter = new FeatureReporter(RuntimeEnvironment.getApplication());
        Thread thread = startLiveReport(reporter);
        reporter.onPlayerEvent(108, 0, 0, null, null);
        thread.join(5000);
        assertFalse("report thread still running", thread.isAlive());
    }

    @Test
    public void anErrorIsNotReportedAsFullCodeZero() throws Exception {
        FeatureReporter reporter = new FeatureReporter(RuntimeEnvironment.getApplication());
        Thread thread = startLiveReport(reporter);
        reporter.onPlayerEvent(113, 0, 0, null, Collections.singletonMap("code", "1300"));
        thread.join(5000);
        // Joining first gives the thread up to 5 s to finish; the first log entry under this tag
        // is taken as the report.
        String report = ShadowLog.getLogsForTag("LivePlayerQualityReport").get(0).msg;
        assertTrue(report, report.contains("errorcode=1300"));
        // The pattern only matches fullecode=0 followed by a comma or closing brace, so a longer
        // code that starts with 0 does not count as zero.
        assertFalse(report, report.matches(".*fullecode=0[,}].*"));
    }
}
