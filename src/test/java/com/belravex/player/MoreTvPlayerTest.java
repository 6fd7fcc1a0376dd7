/*
 * Drives the native player that MoreTvPlayerStore.getPlayer builds, on top of Robolectric's
 * ShadowMediaPlayer, and checks the events it reports back. open() registers fake media for a URL
 * and builds the player into a frame inside a fresh activity. It then reports the player's
 * SurfaceView as created, so playback can go ahead. Each test calls startPlayByUrl and then lets
 * real time and the main looper advance through runUntil. The player's work is split between its
 * own thread and messages posted to the main looper, so both must move.
 */
package com.belravex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.belravex.player.core.MediaEventCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.ContentServer;

/** The player that the play controller gets from MoreTvPlayerStore, on Robolectric's media player. */
@RunWith(RobolectricTestRunner.class)
public class MoreTvPlayerTest {
    /**
     * Host and port returned by ContentServer.start(), used by every test as the authority of its
     * media URLs.
     */
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start();
    }

    /**
     * Filled together by the callback, so an event's index here is also the index of its bundle in
     * bundles.
     */
    private final List<Integer> events = new ArrayList<>();
    private final List<Bundle> bundles = new ArrayList<>();

    /** The player as MoreTvPlayerController.attachToView creates it, with its surface made. */
    private MoreTvPlayer open(String url, ShadowMediaPlayer.MediaInfo media) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        // MediaInfo(duration in ms, preparation delay in ms) is what the shadow media player
        // answers for this exact URL once it is set as the data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), media);
        MoreTvPlayer player = MoreTvPlayerStore.getPlayer(activity, frame, new MediaEventCallback() {
            @Override
            public void onPlayEvent(int eventId, Bundle bundle) {
                events.add(eventId);
                bundles.add(bundle);
            }
        }, new Rect(0, 0, 1920, 1080), MoreTvPlayer.PlayerTypes.NATIVE_PLAYER);
        // The cast assumes the player put its SurfaceView first in the frame.
        SurfaceView surface = (SurfaceView) frame.getChildAt(0);
        // Robolectric never creates surfaces on its own, so every registered callback is told the
        // surface exists before any play call.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return player;
    }

    /** Lets the player's command thread and the main looper run until the condition holds (bounded). */
    private static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds, each a 10 ms real sleep plus 100 ms of main-looper time, so about 2
        // s of wall time and 20 s of looper time. The sleep lets the player's thread run, and the
        // idle runs posted and delayed messages.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // Checked once more after the loop, so a condition that became true in the last round
        // still counts.
        return condition.getAsBoolean();
    }

    private void runUntil(int event) throws InterruptedException {
        // On timeout the failure message lists every event seen so far.
        assertTrue("event " + event + " in " + events, runUntil(() -> events.contains(event)));
    }

    @Test
    public void aUrlIsPreparedStartedReportedAndCompleted() throws Exception {
        String url = "http://" + server + "/media/p101e1.wav";
        // 3 s of media with a 100 ms prepare delay, so it completes well within runUntil's looper
        // budget.
        MoreTvPlayer player = open(url, new ShadowMediaPlayer.MediaInfo(3000, 100));

        player.startPlayByUrl(url, 0);
        runUntil(MediaEventCallback.EVENT_MEDIA_PLAY_COMPLETE);

        // Compares the first prepared event with the first start-play event; prepared must be
        // logged first.
        assertTrue(events.indexOf(MediaEventCallback.EVENT_MEDIA_PREPARED) < events.indexOf(MediaEventCallback.EVENT_MEDIA_STARTPLAY));
        // The first position tick, whose bundle sits at the same index in bundles.
        int tick = events.indexOf(MediaEventCallback.EVENT_MEDIA_POSITION_CHANGED);
        assertTrue(tick > events.indexOf(MediaEventCallback.EVENT_MEDIA_STARTPLAY));
        // "totaltime" carries the media's duration, the 3000 ms given to MediaInfo.
        assertEquals(3000, bundles.get(tick).getLong("totaltime"));
        assertTrue(bundles.get(tick).getLong("time") > 0);
    }

    @Test
    public void pauseResumeAndSeekReachTheMediaPlayer() throws Exception {
        String url = "http://" + server + "/media/p102e1.wav";
        MoreTvPlayer player = open(url, new ShadowMediaPlayer.MediaInfo(60000, 100));
        player.startPlayByUrl(url, 0);
        runUntil(MediaEventCallback.EVENT_MEDIA_STARTPLAY);

        player.pause();
        long pausedAt = -1;
        // Reads the position until two reads 1 s of looper time apart agree, at most 10 times, so
        // a position change still in flight after pause() settles first.
        for (int i = 0; i < 10 && pausedAt != player.getCurrentTime(); i++) {
            pausedAt = player.getCurrentTime();
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        assertEquals("the position stands while paused", pausedAt, player.getCurrentTime());
        // A position above zero shows that playback had advanced before the pause.
        assertTrue(pausedAt > 0);

        final long paused = pausedAt;
        player.resume();
        assertTrue(runUntil(() -> player.getCurrentTime() > paused));
        // Seeks to 30 s of the 60 s media. The bound of 31 s below shows the position jumped there
        // rather than playing up to it.
        player.seekTo(30000);
        assertTrue(runUntil(() -> player.getCurrentTime() >= 30000));
        assertTrue(player.getCurrentTime() < 31000);
    }

    @Test
    public void aPauseWhilePreparingKeepsThePreparedMediaPaused() throws Exception {
        String url = "http://" + server + "/media/p102e2.wav";
        MoreTvPlayer player = open(url, new ShadowMediaPlayer.MediaInfo(60000, 100));

        player.startPlayByUrl(url, 0);
        // The pause comes before the 100 ms preparation has finished, so it lands while the player
        // is still preparing.
        player.pause();
        runUntil(MediaEventCallback.EVENT_MEDIA_PREPARED);
        // Two more seconds of looper time, enough for playback to start and ticks to arrive if the
        // paused state were lost.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        assertFalse(events.toString(), events.contains(MediaEventCallback.EVENT_MEDIA_STARTPLAY));
        assertEquals("the position stands", 0, player.getCurrentTime());
    }

    @Test
    public void aDecoderErrorIsReportedWithItsCodes() throws Exception {
        String url = "http://" + server + "/media/p103e1.wav";
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60000, 100);
        // The shadow raises what=MEDIA_ERROR_UNKNOWN and extra=MEDIA_ERROR_MALFORMED 2 s into
        // playback.
        media.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        MoreTvPlayer player = open(url, media);

        player.startPlayByUrl(url, 0);
        runUntil(MediaEventCallback.EVENT_MEDIA_PLAY_ERROR);

        // The error's bundle is found at the same index as the error event.
        Bundle error = bundles.get(events.indexOf(MediaEventCallback.EVENT_MEDIA_PLAY_ERROR));
        assertEquals(MediaPlayer.MEDIA_ERROR_UNKNOWN, error.getInt("what"));
        assertEquals(MediaPlayer.MEDIA_ERROR_MALFORMED, error.getInt("extra"));
        // Three more seconds of looper time, during which position ticks would have arrived if
        // reporting had continued.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // Holds only if the error is still the very last event recorded.
        assertEquals("no position is reported after the error", events.size() - 1, events.lastIndexOf(MediaEventCallback.EVENT_MEDIA_PLAY_ERROR));
    }
}
