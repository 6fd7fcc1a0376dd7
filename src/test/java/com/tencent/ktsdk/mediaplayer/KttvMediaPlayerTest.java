/*
 * Before each test, starts the plugins and the play SDK, waits until the SDK is ready, and starts
 * the engine with the SDK's context, app key and guid; after each test it marks the engine as not
 * started. The test asks MoreTvPlayerStore for a TENCENT_PLAYER over a frame in a bare activity,
 * plays one video described by a PlayInfo, and records every event the player reports together
 * with its bundle. From that record it checks the engine's view, the order of the early events,
 * the definitions offered and the end of playback.
 */
package com.tencent.ktsdk.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.belravex.player.MoreTvPlayer;
import com.belravex.player.MoreTvPlayerStore;
import com.belravex.player.core.MediaEventCallback;
import com.belravex.player.helper.PlayDataDefine;
import com.belravex.player.info.PlayInfo;
import com.hm.playsdk.TencentSdkInit;
import com.lib.router.RouteOpener;
import com.quadarix.android.InitHelper;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

/**
 * The SDK's player wrapper as the app's Tencent player drives it, over the engine that the SDK's
 * factory hands out once the player SDK is started. The app gives no vendor app key, so
 * CommonShellAPI.initPlayerSdk stops at its key check; the test begins behind it, with the engine
 * start that follows the check.
 */
@RunWith(RobolectricTestRunner.class)
public class KttvMediaPlayerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void startSdkAndEngine() throws Exception {
        InitHelper.initPlugins();
        InitHelper.initPlaySdk();
        assertTrue(RouteOpener.waitFor(TencentSdkInit::isSdkReady));
        TvTencentSdk sdk = TvTencentSdk.getmInstance();
        TVK_SDKMgr.initSdkWithGuid(sdk.getContext(), sdk.getAppkey(), "", sdk.getGuid());
    }

    /** The engine goes back to not started, as the app leaves it, for the tests that follow. */
    @After
    public void stopEngine() throws Exception {
        Field inited = TVK_SDKMgr.class.getDeclaredField("inited");
        inited.setAccessible(true);
        // inited is static, so a null target is allowed. If it stayed true, the next test's engine
        // start would find the engine already marked as started.
        inited.setBoolean(null, false);
    }

    @Test
    public void aTencentVideoPlaysWithTheEnginesDefinitionsToItsEnd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        final List<Integer> events = new ArrayList<>();
        final List<Bundle> bundles = new ArrayList<>();
        // Events and bundles are appended together, so one index names an event in the first list
        // and its bundle in the second.
        MoreTvPlayer player = MoreTvPlayerStore.getPlayer(activity, frame, new MediaEventCallback() {
            @Override
            public void onPlayEvent(int event, Bundle bundle) {
                events.add(event);
                bundles.add(bundle);
            }
        }, new Rect(0, 0, 1919, 1079), MoreTvPlayer.PlayerTypes.TENCENT_PLAYER);
        PlayInfo video = new PlayInfo();
        video.source = "tencent";
        video.vid = "t0012abcd";
        video.cid = "cover1";
        video.definition = PlayDataDefine.DEFINITION_TYPE.DEFINITION_SD;

        player.playTencentVideo(video);
        // One second of looper time lets preparation and the start of play be reported.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals("the engine's video view", 1, frame.getChildCount());
        assertTrue(events.toString(), events.indexOf(MediaEventCallback.EVENT_MEDIA_PREPARED) >= 0);
        // indexOf gives the first occurrence or -1, so this check also fails when start-play is
        // never reported, because no prepared index is below -1.
        assertTrue(events.toString(), events.indexOf(MediaEventCallback.EVENT_MEDIA_PREPARED)
                < events.indexOf(MediaEventCallback.EVENT_MEDIA_STARTPLAY));
        int definitions = events.indexOf(MediaEventCallback.EVENT_MEDIA_DEFINATION);
        assertTrue(events.toString(), definitions >= 0);
        // Only the first definitions event is checked. Its bundle carries the current definition
        // and the list of definitions the engine offers.
        assertEquals(PlayDataDefine.DEFINITION_TYPE.DEFINITION_SD, bundles.get(definitions).getInt("curDef"));
        assertEquals(4, bundles.get(definitions).getIntegerArrayList("defList").size());

        // Eleven minutes of looper clock pass with no real waiting, so playback can run out.
        // Completion must then be the last event, with nothing reported after it.
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.MINUTES);
        assertEquals(events.toString(), MediaEventCallback.EVENT_MEDIA_PLAY_COMPLETE, (int) events.get(events.size() - 1));
    }
}
