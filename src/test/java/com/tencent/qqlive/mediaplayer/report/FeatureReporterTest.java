package com.tencent.qqlive.mediaplayer.report;

import static org.junit.Assert.assertFalse;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live player's quality report, as the player's events reach it. */
@RunWith(RobolectricTestRunner.class)
public class FeatureReporterTest {
    private static Thread reportThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("TVK_LivePlayerQualityReport")) {
                return thread;
            }
        }
        return null;
    }

    @Test
    public void aStopWithNoDataEndsTheReportThread() throws Exception {
        FeatureReporter reporter = new FeatureReporter(RuntimeEnvironment.getApplication());
        reporter.onPlayerEvent(12, 0, 0, null, new TVK_PlayerVideoInfo(1, "v1", "c1"));
        Thread thread = reportThread();
        reporter.onPlayerEvent(108, 0, 0, null, null);
        thread.join(5000);
        assertFalse("report thread still running", thread.isAlive());
    }
}
