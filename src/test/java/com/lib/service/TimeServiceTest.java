package com.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lib.util.StorageUtil;
import com.quadarix.android.InitHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TimeServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Test
    public void theRegisteredServicesAreFoundAndTheTimeServiceTicksItsListeners() throws Exception {
        assertNotNull("the log service the app registers at its start", Logger.getLogger());
        InitHelper.initPlugins();
        TimeService time = Logger.getTimeService();
        assertSame(time, Logger.getTimer());

        final int[] ticks = {0};
        TimeService.TickListener listener = new TimeService.TickListener() {
            public void onTick() {
                ticks[0]++;
            }
        };
        time.addListener(listener);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ticks[0]);

        // The first tick, still unsynced, syncs the clock with the server.
        for (int i = 0; i < 1000 && StorageUtil.getMemory("time_sync_date") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(StorageUtil.getMemory("time_sync_date"));
        assertTrue(Math.abs(Logger.getInstance().getCurrentTime() - System.currentTimeMillis()) < 120_000);
    }
}
