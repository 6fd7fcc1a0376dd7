/*
 * Checks that Logger's current time takes the server's time. ContentServer is set one hour ahead
 * and a minute-tick broadcast is sent. The test then waits until Logger runs about an hour ahead
 * of this machine's clock.
 */
package com.lib.service;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lib.router.RouteOpener;
import com.quadarix.android.InitHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TimeServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void serverClockAsThisMachines() {
        // clockAhead is static on the server, so it is put back after each test for the tests that
        // follow.
        ContentServer.clockAhead = 0;
    }

    /** The app's clock, which the start registers, takes the server's time at the first minute tick. */
    @Test
    public void theFirstMinuteTickSetsTheAppClockByTheServers() throws Exception {
        ContentServer.clockAhead = TimeUnit.HOURS.toMillis(1);
        // The offset is set before the plugins start, so any time the server gives already carries
        // it.
        InitHelper.initPlugins();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));

        // A gap between 59 and 61 minutes passes: one hour of offset, give or take the time the
        // request and the tick take.
        assertTrue(RouteOpener.waitFor(() -> Logger.getInstance().getCurrentTime() - System.currentTimeMillis() > TimeUnit.MINUTES.toMillis(59)));
        assertTrue(Logger.getInstance().getCurrentTime() - System.currentTimeMillis() < TimeUnit.MINUTES.toMillis(61));
    }
}
