package com.app.launcher.viewpresenter.widget.poster;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.hm.playsdk.PlayerView;
import com.hm.playsdk.PlayerViewTest;
import com.hm.playsdk.define.PlayData;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.quadarix.android.InitHelper;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

/** The home page's player poster over the page's shared player view. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPosterTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * A poster bound where the page already holds a live player takes that player's events: OK on
     * it puts the video to full screen, and the poster brings the player in front of the page.
     */
    @Test
    public void aPosterBoundOverALivePlayerBringsItsFullScreenToTheFront() throws Exception {
        InitHelper.initPlugins();
        InitHelper.initPlaySdk();
        Activity activity = Robolectric.buildActivity(PlayerViewTest.AppPage.class).setup().get();
        FocusManagerLayout page = new FocusManagerLayout(activity);
        activity.setContentView(page);
        PlayerView player = new PlayerView(activity);
        player.setId(com.lib.entry.R.id.player_view);
        page.addView(player, new ViewGroup.LayoutParams(-1, -1));
        // the page's shared player has played, then a new poster (as after a recycle) binds over it
        PlayData episode = PlayData.UrlParser.parse("sid=p101&vid=p101e2&contentType=kids");
        player.startPlay(episode);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        PlayerPoster poster = new PlayerPoster(activity);
        page.addView(poster, new ViewGroup.LayoutParams(600, 400));
        CardViewItem item = new CardViewItem();
        item.card = new CardItem();
        poster.setData(item);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // the bind stopped the player; it plays again, as it does for the poster's task
        player.startPlay(episode);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // OK on the poster puts the video to full screen
        poster.performClick();
        for (int i = 0; i < 100 && page.getChildAt(page.getChildCount() - 1) != player; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }

        assertSame(player, page.getChildAt(page.getChildCount() - 1));
    }
}
