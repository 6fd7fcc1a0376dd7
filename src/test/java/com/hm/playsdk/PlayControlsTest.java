/*
 * Runs PlayerView inside a plain Activity under Robolectric. ShadowMediaPlayer reports a fixed
 * duration for each media source, and a listener records each started vid. play() starts the app,
 * builds the page, starts playback, fires the fake surface's created callbacks, waits for the
 * first start and puts the view full screen. The key, list and wake lock tests all begin with it.
 * The sport live test instead drives SportLivePlayInfoRequester directly with a stubbed request
 * adapter, then restores the SDK's globals.
 */
package com.hm.playsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.hm.playsdk.base.AbstractPlayerEventListener;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.event.dispatch.EventCallbackAdapter;
import com.hm.playsdk.helper.vodPlayList.CachePlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.channel.ChannelLiveInfo;
import com.hm.playsdk.info.impl.sportlive.LiveChannelInfo;
import com.hm.playsdk.info.impl.sportlive.SportLivePlayInfoRequester;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.info.impl.webcast.LiveStatusResponse;
import com.hm.playsdk.info.impl2.DefaultPlayInfoManager;
import com.hm.playsdk.util.PlayUtil;
import com.lib.router.RouteOpener;
import com.lib.trans.event.EventParams;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.ContentServer;

/** The player's controls in a page that embeds it: the remote's menu key, and the next episode of a list at completion. */
@RunWith(RobolectricTestRunner.class)
public class PlayControlsTest {
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start();
    }

    /**
     * Copy-on-write lists, because the media info provider and the play listener add to them from
     * the player's side while the test thread reads them.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    private final List<String> startedVids = new CopyOnWriteArrayList<>();
    private Activity page;
    private PlayerView view;

    /** Lets the main looper and the player's threads run until the condition holds (bounded). */
    private static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms real sleep plus 20 ms of looper time, about 10 s in all. The
        // sleep lets other threads progress, and idleFor runs the main looper's due messages.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
        // Checks the condition once more, so after a timeout the caller gets false and its own
        // assertion fails with its message.
        return condition.getAsBoolean();
    }

    /** The program started, then a page holding a player view that plays the data full screen; each media file lasts durationMs. */
    private void play(PlayData data, int durationMs) throws Exception {
        // Every data source the media player is given is recorded in played and reported as
        // lasting durationMs. At 2000 ms an episode ends within the test; at 60000 it keeps
        // playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(durationMs, 100);
        });
        RouteOpener.start();
        // PlaySDK.getCurrentActivity can throw before the SDK is ready, and a RuntimeException
        // counts as not yet, so the wait keeps polling.
        assertTrue(RouteOpener.waitFor(() -> {
            try {
                return PlaySDK.getCurrentActivity() != null;
            } catch (RuntimeException notYet) {
                return false;
            }
        }));
        page = Robolectric.buildActivity(Activity.class).setup().get();
        FocusManagerLayout layout = new FocusManagerLayout(page);
        page.setContentView(layout);
        view = new PlayerView(page);
        layout.addView(view, new ViewGroup.LayoutParams(-1, -1));
        view.setPlayEventListener(new AbstractPlayerEventListener() {
            @Override
            public void onStartPlay(IPlayInfo playInfo, IPlayInfo prePlayInfo, int index) {
                startedVids.add(playInfo.getVid());
            }
        });
        view.startPlay(data);
        assertTrue(runUntil(() -> RouteOpener.surface(view) != null));
        SurfaceView surface = RouteOpener.surface(view);
        // Robolectric's fake surface holder never reports a surface on its own, so every
        // registered callback is told the surface was created.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue("started", runUntil(() -> !startedVids.isEmpty()));
        // full screen, as a page that embeds the player does (DetailPlayView), which gives it the keys
        view.setPlayStatus(11, true);
        // Returns only once the view holds focus, since press() dispatches keys through the page
        // and the key test expects them to reach the player.
        assertTrue(runUntil(view::hasFocus));
    }

    /**
     * Sends a down and an up event, then runs ten rounds of 10 ms sleep and 20 ms of looper time,
     * so the menu can open or close before the texts are read.
     */
    private void press(int keyCode) throws InterruptedException {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void theMenuKeyOpensTheMenuOfThePlayersDefinitionsAndBackClosesIt() throws Exception {
        play(PlayData.UrlParser.parse("sid=p101&vid=p101e2&contentType=kids"), 60000);

        press(KeyEvent.KEYCODE_MENU);
        // the groups, then the items of the first: the one definition the media player reported, focused
        assertEquals("清晰度|画面比例|高清|", RouteOpener.texts(view));
        // The first assertion reads the texts of the whole player view; this one reads only the
        // view that holds focus in the window.
        assertEquals("高清|", RouteOpener.texts(page.getWindow().getDecorView().findFocus()));

        press(KeyEvent.KEYCODE_BACK);
        // An empty text means nothing of the menu is left in the view after back.
        assertEquals("", RouteOpener.texts(view));
        assertTrue(view.hasFocus());
    }

    @Test
    public void atTheEndOfAnEpisodeTheNextOfTheListPlays() throws Exception {
        // a list page's play data: its items, and the one to start from
        List<IPlayInfo> list = episodes("p101e2", "p101e3");
        play(new PlayData.Builder().playMode(3).playIndex(0).vid("p101e2").contentType("kids")
                .playListHelper(CachePlayListHelper.getInstanceByOnePage(list)).create(), 2000);

        // With each file lasting 2000 ms, the first episode completes and the second item of the
        // list starts, so the listener holds both vids in order.
        assertTrue(runUntil(() -> startedVids.size() > 1));
        assertEquals("[p101e2, p101e3]", startedVids.toString());
        // The last source given to the media player must be the server's media file for the second
        // vid.
        assertEquals(DataSource.toDataSource("http://" + server + "/media/p101e3.wav"), played.get(played.size() - 1));
    }

    @Test
    public void aSmallWindowPlayerPutFullScreenShowsThePreloadViewWhileTheNextEpisodeLoads() throws Exception {
        // a detail page's small window, put full screen by play(); its first episode ends after 2 s
        play(new PlayData.Builder().playMode(3).playIndex(0).vid("p101e2").contentType("kids").rect(new Rect(0, 0, 640, 360))
                .playListHelper(CachePlayListHelper.getInstanceByOnePage(episodes("p101e2", "p101e3"))).create(), 2000);

        // The first episode ends after 2000 ms; the check passes once PlayUtil reports the view
        // under these two names as shown.
        assertTrue(runUntil(() -> PlayUtil.viewIsShow("preload", "vodpreload")));
    }

    @Test
    public void aListStartedAtItsLastItemPlaysThatItem() throws Exception {
        List<IPlayInfo> list = episodes("p101e2", "p101e3");
        // playIndex 1 with no vid chosen: only the list's item at index 1, p101e3, is expected to
        // start. The 60000 ms duration keeps it from ending and moving on.
        play(new PlayData.Builder().playMode(3).playIndex(1).contentType("kids")
                .playListHelper(CachePlayListHelper.getInstanceByOnePage(list)).create(), 60000);

        assertEquals("[p101e3]", startedVids.toString());
    }

    @Test
    public void aSecondPlayInTheSameViewLetsTheFirstPlaysWakeLockGo() throws Exception {
        play(PlayData.UrlParser.parse("sid=p101&vid=p101e2&contentType=kids"), 60000);
        // The most recently created wake lock, taken after the first start. The second start must
        // release it, while a newer lock is held.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());

        // as a carousel or a detail page does when another video is chosen
        view.startPlay(PlayData.UrlParser.parse("sid=p101&vid=p101e3&contentType=kids"));
        assertTrue(runUntil(() -> startedVids.size() > 1));
        assertFalse("the first play's lock is released", first.isHeld());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aSportLiveThatBeginsOnAChannelPlaysThatChannelsInfo() {
        List<Integer> results = new ArrayList<>();
        // Records only the error codes passed to hasRequestInfo; hasPrePareInfo reports are
        // ignored.
        DefaultPlayInfoManager manager = new DefaultPlayInfoManager() {
            @Override
            public void hasPrePareInfo(int errCode) {
            }

            @Override
            public void hasRequestInfo(int errCode) {
                results.add(errCode);
            }
        };
        // Installed globally so the requester's calls reach this manager; the finally block clears
        // it again.
        PlayInfoCenter.setInfoManager(manager);
        manager.setPlayerParams(PlayData.UrlParser.parse("sid=m1&contentType=sports"));
        LiveChannelInfo live = new LiveChannelInfo();
        live.channelType = "moretvChannel";
        live.channelSid = "c1";
        ChannelLiveInfo channel = new ChannelLiveInfo();
        // the answers of the live, channel and match status requests
        PlaySDK.setHttpRequest(new EventCallbackAdapter() {
            @Override
            public void requestPlay(String sid, EventParams.Feedback feedback) {
                feedback.processFeedback(200, "", true, live);
            }

            @Override
            public void requestAlbum(String sid, EventParams.Feedback feedback) {
                // Each stub answers at once with code 200. The album answer's flag is true only
                // for sid c1, the live's channelSid.
                feedback.processFeedback(200, "", "c1".equals(sid), channel);
            }

            @Override
            public void requestDelete(String sid, EventParams.Feedback feedback) {
                feedback.processFeedback(200, "", true, new LiveStatusResponse());
            }

            // The flagged variants never call their feedback.
            @Override
            public void requestPlayFlagged(String sid, EventParams.Feedback feedback, boolean cacheable) {
            }

            @Override
            public void requestAlbumFlagged(String sid, EventParams.Feedback feedback, boolean cacheable) {
            }

            @Override
            public void requestDetailFlagged(String sid, EventParams.Feedback feedback, boolean cacheable) {
            }
        });
        try {
            SportLivePlayInfoRequester requester = new SportLivePlayInfoRequester();
            requester.prePareInfo(manager);
            requester.requestInfo(manager);
            requester.liveBegin();
            // Two reports, both 0, are expected across requestInfo and liveBegin.
            assertEquals("[0, 0]", results.toString());
            // An identity check: the play info must be the very ChannelLiveInfo object the album
            // stub returned for channel c1.
            assertTrue(requester.getPlayInfo() == channel);
        } finally {
            // Restores the process-wide request adapter and info manager, so later tests do not
            // see these stubs.
            PlaySDK.setHttpRequest(null);
            PlayInfoCenter.setInfoManager(null);
        }
    }

    /**
     * Builds VodPlayInfo items in the given order with only the vid and content type set; a vid's
     * position in the list is its play index.
     */
    private static List<IPlayInfo> episodes(String... vids) {
        List<IPlayInfo> list = new ArrayList<>();
        for (String vid : vids) {
            VodPlayInfo item = new VodPlayInfo();
            item.setVid(vid);
            item.setContentType("kids");
            list.add(item);
        }
        return list;
    }
}
