/*
 * Checks that the SDK player class stays inert when played or sized while the SDK, though ready,
 * has no app key to work with. Before each test, the plugins and the play SDK are initialised, and
 * the test waits until TencentSdkInit reports ready, pumping real time and the main looper. Each
 * test builds the player on a plain FrameLayout holder. It then checks that no video view is added
 * and, for a play call, that no event arrives and nothing plays.
 */
package com.belravex.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.hm.playsdk.TencentSdkInit;
import com.quadarix.android.InitHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

/** The Tencent player of the app's player core, playing a Tencent video id through the SDK's player wrapper. */
@RunWith(RobolectricTestRunner.class)
public class TencentMediaPlayerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // The returned host is not kept. The tests only need the server running.
        ContentServer.start();
    }

    @Before
    public void startSdk() throws Exception {
        // The plugins are initialised before the play SDK, and readiness is then reached
        // asynchronously.
        InitHelper.initPlugins();
        InitHelper.initPlaySdk();
        // Up to 150 rounds of a 20 ms sleep plus 100 ms of looper time, about 3 s wall and 15 s
        // looper, before giving up.
        for (int i = 0; i < 150 && !TencentSdkInit.isSdkReady(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(TencentSdkInit.isSdkReady());
    }

    @Test
    public void withoutTheVendorsAppKeyTheTencentPlayerStaysIdle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout holder = new FrameLayout(activity);
        final List<Integer> events = new ArrayList<>();
        TencentMediaPlayer player = new TencentMediaPlayer(activity, holder, new MediaEventCallback() {
            @Override
            public void onPlayEvent(int event, Bundle bundle) {
                events.add(event);
            }
        }, null);

        player.setIdAndPlay("t0012abcd", "cover1", "hd", 0, 0, false);
        // One second of looper time, so any posted view insertion or callback has a chance to
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals("no video view", 0, holder.getChildCount());
        // If any event arrived, the failure message lists it.
        assertEquals(events.toString(), 0, events.size());
        assertFalse(player.isPlaying());
    }

    @Test
    public void aRegionSetOnTheIdleTencentPlayerIsIgnored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout holder = new FrameLayout(activity);
        TencentMediaPlayer player = new TencentMediaPlayer(activity, holder, new MediaEventCallback() {
            @Override
            public void onPlayEvent(int event, Bundle bundle) {
            }
        }, null);

        // A 960×540 region given to a player that has nothing playing.
        player.setVideoRegion(0, 0, 960, 540);

        assertEquals("no video view", 0, holder.getChildCount());
    }
}
