/*
 * Robolectric tests that run the play SDK's start, hand a PlayerView a page's play data and check
 * what comes back from a local content server. startSdk runs the plugin and play-SDK start before
 * each test, then play builds a page around a fresh PlayerView and polls until the Events listener
 * records play info or an error. Each poll round sleeps in real time, so work on other threads can
 * finish, and then idles the paused main looper, so callbacks posted to it run. Tests then read
 * the listener's fields, the view's children, the shadow MediaPlayer, the BI upload store or the
 * crash record store. Several checks read static SDK state, such as the current BI action or the
 * view message sender, which a preceding play call is expected to have set.
 */
package com.hm.playsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.app.kids.program.RecordDb;
import com.bi.server.BIManager;
import com.bi.server.database.BiStorage;
import com.bi.server.database.DbSchema;
import com.bi.server.database.LogQuery;
import com.hm.playsdk.base.AbstractPlayerEventListener;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.helper.CrashRecordHelper;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.parser2.VideoSourceParser;
import com.hm.playsdk.stats.BIActionManager;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.util.ThreadPoolHolder;
import com.hm.playsdk.viewModule.ViewConfigManager;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.menu.universal.UniversalPlayMenuView;
import com.hm.playsdk.viewModule.tips.loading.LoadingView;
import com.lib.control.activity.BaseActivity;
import com.lib.core.CoreInitializer;
import com.quadarix.android.InitHelper;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

/** The player view as a play page uses it: the page's play data in, the play info from the server out. */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test; its return value is later used as the host part of the
        // URLs the server is expected to hand out.
        ContentServer.start();
    }

    /**
     * Records the last value of each player callback so tests can poll and assert on it. The error
     * field starts at -1, so -1 means no error yet and any code of 0 or more ends the play wait.
     */
    static class Events extends AbstractPlayerEventListener {
        /**
         * Null until onPlayInfoReady runs; only the on-demand info is kept and the live info is
         * dropped.
         */
        IPlayInfo info;
        int error = -1;
        /**
         * Null until the player calls exit, then the reason it gave.
         */
        String exit;

        @Override
        public void exit(String reason) {
            exit = reason;
        }

        /**
         * Set by onStartPlay and never reset; the media-player test polls it.
         */
        boolean started;

        @Override
        public void onStartPlay(IPlayInfo playInfo, IPlayInfo prePlayInfo, int index) {
            started = true;
        }

        @Override
        public void onPlayInfoReady(IPlayInfo onDemandPlayInfo, IPlayInfo liveInfo, int index) {
            this.info = onDemandPlayInfo;
        }

        @Override
        public boolean handPlayerError(int error) {
            this.error = error;
            // Records the code, then lets the base listener's answer decide whether the error
            // counts as handled.
            return super.handPlayerError(error);
        }
    }

    /** Starts the app's core and the play SDK as the start page does. */
    @Before
    public void startSdk() {
        InitHelper.initPlugins();
        InitHelper.initPlaySdk();
        // Advances the main looper by 400 ms of looper time so messages that the start posts with
        // delays up to that length run before the test body.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
    }

    /**
     * The view of the latest play call; indexOf and several tests read it after play returns.
     */
    private PlayerView view;

    /** A player view in a page, started with the play data of a route, until the info or an error came. */
    private Events play(String playData) throws Exception {
        // The route's query string, e.g. "sid=p101&vid=p101e2&contentType=kids", becomes PlayData
        // through the SDK's own URL parser.
        return play(PlayData.UrlParser.parse(playData));
    }

    private Events play(PlayData playData) throws Exception {
        // setup() takes the activity through create, start and resume, so the view is attached to
        // a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FocusManagerLayout page = new FocusManagerLayout(activity);
        activity.setContentView(page);
        view = new PlayerView(activity);
        // -1 for both sizes is MATCH_PARENT, so the player fills the page.
        page.addView(view, new ViewGroup.LayoutParams(-1, -1));
        Events events = new Events();
        // The listener is set before startPlay, so no early callback is missed.
        view.setPlayEventListener(events);
        view.startPlay(playData);
        // At most 100 rounds of 20 ms real sleep plus 50 ms of looper time, so about 2 s real and
        // 5 s looper time. It stops early on info or any error. On timeout it returns with info
        // still null and error still -1, and the caller's assertions then fail.
        for (int i = 0; i < 100 && events.info == null && events.error < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        return events;
    }

    @Test
    public void theSdkStartLoadsTheVideoSourcesAndTheViewConfig() throws Exception {
        // Idles no looper, so the work it waits for has to finish on other threads. Each wait is
        // capped at 100 rounds of 20 ms, and the assertions below decide the result.
        for (int i = 0; i < 100 && !ViewConfigManager.isInitialized(); i++) {
            Thread.sleep(20);
        }
        // The video source map is null in memory storage until its parse finishes.
        for (int i = 0; i < 100 && CoreInitializer.getStorageManager().getMemoryData(VideoSourceParser.KEY_VIDEO_SOURCE_MAP) == null; i++) {
            Thread.sleep(20);
        }

        assertTrue(ViewConfigManager.isInitialized());
        // The loaded source map gives "kids" the display name "Kids".
        assertEquals("Kids", PlayUtil.getPlaySrcName("kids"));
    }

    @Test
    public void anEpisodeIsRequestedFromTheServerAndGetsItsMediaUrl() throws Exception {
        // p101e2 is an episode the content server knows, so the request should succeed.
        Events events = play("sid=p101&vid=p101e2&contentType=kids");

        assertEquals(-1, events.error);
        assertEquals("A Rainy Day", events.info.getTitle());
        assertEquals("p101e2", events.info.getVid());
        assertEquals(1, events.info.getPlayList().size());
        // The media URL points back at the content server, so the info came from the server's
        // answer rather than from the play data.
        assertEquals("http://" + ContentServer.start() + "/media/p101e2.wav", events.info.getPlayList().get(0).url);
        assertEquals("kids", events.info.getPlayList().get(0).source);
    }

    @Test
    public void theServersMediaUrlIsPreparedAndStartedOnTheMediaPlayer() throws Exception {
        List<DataSource> prepared = new CopyOnWriteArrayList<>();
        // Called for each data source the shadow MediaPlayer is given. It records the source and
        // reports a 60000 ms duration with a 100 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            prepared.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 100);
        });
        Events events = play("sid=p101&vid=p101e2&contentType=kids");
        // the device makes the player's surface
        SurfaceView surface = (SurfaceView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        // Robolectric creates no real surface, so the test calls surfaceCreated on each registered
        // callback to let the player attach to the surface and go on.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Up to 200 rounds of 20 ms sleep plus 20 ms of looper time, ending once onStartPlay has
        // run.
        for (int i = 0; i < 200 && !events.started; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }

        assertTrue(events.started);
        // DataSource.toDataSource builds a value equal to the one the player set from that URL
        // string. Only the first prepared source is checked.
        assertEquals(DataSource.toDataSource("http://" + ContentServer.start() + "/media/p101e2.wav"), prepared.get(0));
    }

    @Test
    public void aPageUrlThatCannotBeParsedEndsInAPlayErrorAfterItsRetries() throws Exception {
        // a page of a site that only the site's parse script can read: the parser holds no site script
        PlaySource page = new PlaySource();
        page.source = "kids";
        page.url = "http://" + ContentServer.start() + "/page/p103e1.html&flag=.moretv";
        // The page is passed as the only play URL, so the player gets no media file to fall back
        // on.
        Events events = play(new PlayData.Builder().sid("p103").vid("p103e1").contentType("kids")
                .playUrlList(Collections.singletonList(page)).create());
        // A longer wait, up to 300 rounds of 100 ms looper time, so retry timers up to about 30 s
        // of looper time can fire.
        for (int i = 0; i < 300 && events.error < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }

        assertEquals("no source left to play", 1, events.error);
        // No source ever reached the start of playback.
        assertFalse(events.started);
    }

    /** The index among the player view's children of the first one of the type, or -1. */
    private int indexOf(Class<?> type) {
        // Scans in child index order. With default drawing order, a higher index is drawn above a
        // lower one, which the layering test relies on.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (type.isInstance(view.getChildAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /** An app page below the player's page, as the app's pages register themselves. */
    public static class AppPage extends BaseActivity {
        /**
         * BaseActivity requires a log tag; this is all a page needs to run as an app page under
         * the player.
         */
        @Override
        protected String getLogTag() {
            return "AppPage";
        }
    }

    @Test
    public void aPlayAfterAStopStillLayersTheMenuOverTheLoadingTip() throws Exception {
        // An app page is already running before the player page is built.
        Robolectric.buildActivity(AppPage.class).setup();
        PlayData episode = PlayData.UrlParser.parse("sid=p101&vid=p101e2&contentType=kids");
        play(episode);
        // the page stops the player and plays again in it, as a poster does
        view.clearPlay();
        view.startPlay(episode);
        // The tip is asked for before the menu, so a correct layering puts the later menu above
        // the earlier tip.
        ViewMessageSender.showLoadingTip(true);
        ViewMessageSender.showUniversalMenu(true);
        // Waits until a menu view has been added to the player view, up to 100 rounds.
        for (int i = 0; i < 100 && indexOf(UniversalPlayMenuView.class) < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }

        // Strictly greater than 0: index 0 holds the group with the video surface, so the tip must
        // sit above it.
        assertTrue(indexOf(LoadingView.class) > 0);
        assertTrue(indexOf(UniversalPlayMenuView.class) > indexOf(LoadingView.class));
    }

    @Test
    public void backBeforeThePictureLeavesThePlayer() throws Exception {
        // The surface is never created here, so back arrives while no picture is shown.
        Events events = play("sid=p101&vid=p101e3&contentType=kids");

        // A full press, down then up, as a remote control sends it.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs what the key handling posted to the main looper before the exit reason is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("userexit", events.exit);
    }

    @Test
    public void aVideoTheServerDoesNotKnowReachesThePageAsAFailedRequest() throws Exception {
        // p101e9 is a vid the content server does not know.
        Events events = play("sid=p101&vid=p101e9&contentType=kids");

        assertNull(events.info);
        // The request fails with code 2 and onPlayInfoReady is never called.
        assertEquals(2, events.error);
    }

    @Test
    public void aPlayHandsItsPlaySessionToTheAnalyticsUpload() throws Exception {
        // the upload store starts empty, as on a fresh install, and the BI server's environment unasked
        // (an earlier test's network broadcast leaves it answered), so no upload takes the event along
        BIManager.getInstance().getConfigStore().setTestMode(false);
        // Clears the stored rows this query selects, so only rows written by this play can match
        // below.
        BiStorage.deleteStrategy(new LogQuery(false, true, false, null));
        play("sid=p102&vid=p102e1&contentType=kids");
        // Read right after play, so this is the play's own session; its events are matched by this
        // id.
        String session = BIActionManager.getInstance().getCurrentBIAction().sessionId;
        // the play's events that the app's BI reporter stored for upload
        List<JSONObject> sent = new ArrayList<>();
        // The reporter stores events asynchronously, so the store is polled for up to about 2 s
        // until a match appears.
        for (int i = 0; i < 100 && sent.isEmpty(); i++) {
            Thread.sleep(20);
            // Each row's data is JSON with the event itself under "logs".
            for (DbSchema.StrategyRow row : BiStorage.getStrategies(new LogQuery(true, false, false, ""))) {
                JSONObject event = new JSONObject(row.data).getJSONObject("logs");
                // Both the log type and the session id must match; the play's other stored events
                // are skipped.
                if ("player_sdk_action".equals(event.optString("log_type")) && session.equals(event.optString("playSessionId"))) {
                    sent.add(event);
                }
            }
        }

        // Exactly one player action event is expected for the session, not one per callback.
        assertEquals(1, sent.size());
        // The event's content is a JSON object stored as a string, so it is parsed a second time.
        JSONObject content = new JSONObject(sent.get(0).getString("content"));
        assertEquals("p102", content.getString("videoSid"));
        assertEquals("p102e1", content.getString("episodeSid"));
        assertEquals("kids", content.getString("contentType"));
    }

    @Test
    public void aCrashRecordOfAnEpisodeIsRestoredAtTheNextStart() throws Exception {
        // the start's own pass over an earlier crash record, queued by startSdk, loads and clears it
        // on the pool: both pool threads meeting here means that pass is done
        CyclicBarrier bothPoolThreads = new CyclicBarrier(3);
        for (int i = 0; i < 2; i++) {
            ThreadPoolHolder.getPool().execute(() -> {
                try {
                    bothPoolThreads.await();
                } catch (Exception e) {
                    // A Runnable cannot throw checked exceptions, so an interrupt or a broken
                    // barrier is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            });
        }
        // If the barrier does not trip within 10 s, await throws a TimeoutException and the test
        // fails instead of hanging.
        bothPoolThreads.await(10, TimeUnit.SECONDS);
        // as the player saves it while an episode plays: no play source
        RecordDb.HistoryRecord record = new RecordDb.HistoryRecord();
        record.sid = "p101";
        record.episodeSid = "p101e2";
        // Thirty units of view duration, checked again after the restore.
        record.viewDuration = 30;
        CrashRecordHelper.saveCrashRecord(record);

        // The restored ProgramRecord carries the saved values in other fields: episodeSid comes
        // back in packageName and viewDuration in episodeCount.
        RecordDb.ProgramRecord restored = CrashRecordHelper.loadCrashRecord();
        assertEquals("p101", restored.sid);
        assertEquals("p101e2", restored.packageName);
        assertEquals(30, restored.episodeCount);
    }
}
