/*
 * Plays a video in a PlayerView that sits in a bare activity under a FocusManagerLayout. The test
 * opens the player's menu with the menu key and steps through the menu's first row with D-pad
 * keys, checking the focused entry's text after each step. Playback needs the app started through
 * RouteOpener, a fake media length from ShadowMediaPlayer and the player's surface callbacks
 * called by hand. The keys are sent only after the player has reported its start and holds focus.
 */
package com.telvino.lib.uisdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.hm.playsdk.PlaySDK;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.base.AbstractPlayerEventListener;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.info.base.IPlayInfo;
import com.lib.router.RouteOpener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.ContentServer;

/** A horizontal FocusRecyclerView moves focus between its items itself, as the player's menu has it. */
@RunWith(RobolectricTestRunner.class)
public class FocusRecyclerViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Polls up to 400 times. Each round sleeps 10 ms of real time, so other threads can work, and
     * then advances the main looper by 20 ms. The condition is checked once more at the end, so a
     * success in the last round still counts.
     */
    private static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    private static void press(Activity page, int keyCode) throws InterruptedException {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Ten such rounds after a press give the menu's posted work 200 ms of looper time before
        // the next check.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void rightMovesThePlayersMenuFromDefinitionToTheNextGroup() throws Exception {
        // Every media source reports a 60-second length and finishes preparing after 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        RouteOpener.start();
        assertTrue(RouteOpener.waitFor(() -> {
            try {
                return PlaySDK.getCurrentActivity() != null;
            } catch (RuntimeException notYet) {
                return false;
            }
        }));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FocusManagerLayout layout = new FocusManagerLayout(page);
        page.setContentView(layout);
        PlayerView view = new PlayerView(page);
        layout.addView(view, new ViewGroup.LayoutParams(-1, -1));
        // A one-element array lets the anonymous listener set the flag from inside.
        boolean[] started = new boolean[1];
        view.setPlayEventListener(new AbstractPlayerEventListener() {
            @Override
            public void onStartPlay(IPlayInfo playInfo, IPlayInfo prePlayInfo, int index) {
                started[0] = true;
            }
        });
        view.startPlay(PlayData.UrlParser.parse("sid=p101&vid=p101e2&contentType=kids"));
        assertTrue(runUntil(() -> RouteOpener.surface(view) != null));
        SurfaceView surface = RouteOpener.surface(view);
        // Robolectric's SurfaceView never creates a surface by itself, so surfaceCreated is called
        // on each registered callback to let the player go on.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue(runUntil(() -> started[0]));
        view.setPlayStatus(11, true);
        assertTrue(runUntil(view::hasFocus));

        press(page, KeyEvent.KEYCODE_MENU);
        assertTrue(RouteOpener.texts(view).startsWith("清晰度|画面比例|"));
        press(page, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("清晰度|", RouteOpener.texts(page.getWindow().getDecorView().findFocus()));

        press(page, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("画面比例|", RouteOpener.texts(page.getWindow().getDecorView().findFocus()));
        // The layout's own record of focus must match the focus the window reports.
        assertEquals(page.getWindow().getDecorView().findFocus(), layout.getFocusedView());
        // the second row follows the group: the picture ratios
        assertEquals("清晰度|画面比例|原始|宽屏|16:9|4:3|", RouteOpener.texts(view));
    }
}
