/*
 * Tests of the live channel page, link type 27, against the ContentServer. The first two route
 * from a started caller and check PlayInfoCenter. The first, with no live type, follows the
 * channel's stream from the play params through the surface callbacks to the media player. The
 * second sets a live type and also reads the category and channel lists. The third calls
 * WebCastPlayInfoParser directly on a JSON reply and checks which source each stream keeps.
 */
package com.app.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.impl.webcast.WebCastPlayInfo;
import com.hm.playsdk.parser2.WebCastPlayInfoParser;
import com.lib.control.activity.SingleActivity;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.lib.trans.event.http.EventResult;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LiveChannelPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Link type 27 with a sid and no live type opens the single live channel: its player plays that channel's stream,
     * which the play auth passes (the channel is free) on to the media player.
     */
    @Test
    public void liveChannelPagePlaysTheRoutedChannel() throws Exception {
        // A copy-on-write list, because the test polls it while the media player adds the sources
        // it prepares.
        List<DataSource> prepared = new CopyOnWriteArrayList<>();
        // ShadowMediaPlayer calls this provider for each data source it is given. The provider
        // records the source and answers with a duration of 600000 ms and a preparation delay of
        // 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            prepared.add(source);
            return new ShadowMediaPlayer.MediaInfo(600000, 100);
        });
        Activity caller = RouteOpener.startPastLicence();
        assertTrue(RouteOpener.waitFor(RouteOpener::playerReady));
        assertEquals(0, AppRouterUtil.routerTo(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(27).setSid("w1").build()));
        Activity page = Robolectric.buildActivity(SingleActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // A non-empty item list in the play params means the play auth has passed and the stream
        // URL is known. The checks below read item 0.
        assertTrue(RouteOpener.waitFor(() -> PlayInfoCenter.getPlayParams() != null && PlayInfoCenter.getPlayParams().getItems() != null
                && !PlayInfoCenter.getPlayParams().getItems().isEmpty()));

        assertTrue(PlayInfoCenter.getPlayInfo() instanceof WebCastPlayInfo);
        assertEquals("Morning Songs Live", PlayInfoCenter.getPlayInfo().getTitle());
        assertTrue(PlayInfoCenter.getPlayParams().getItems().get(0).getUrl().endsWith("/media/p201e1.wav"));
        assertTrue(page.findViewById(R.id.live_channel_playerview).hasFocus());
        // the device makes the player's surface
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.surface(page.getWindow().getDecorView()) != null));
        SurfaceView surface = RouteOpener.surface(page.getWindow().getDecorView());
        // The fake surface holder never creates a surface by itself, so every registered callback
        // gets surfaceCreated here. The prepare of the media player is awaited only after this.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue("prepared", RouteOpener.waitFor(() -> !prepared.isEmpty()));
        // The first recorded source must equal the first item's URL as a DataSource, which shows
        // the URL reached the media player unchanged.
        assertEquals(DataSource.toDataSource(PlayInfoCenter.getPlayParams().getItems().get(0).getUrl()), prepared.get(0));
    }

    /** With a live type the page lists the live categories and the chosen category's channels, and plays the routed channel. */
    @Test
    public void liveChannelPageListsTheCategoryAndPlaysTheRoutedChannel() throws Exception {
        Activity caller = RouteOpener.startPastLicence();
        assertTrue(RouteOpener.waitFor(RouteOpener::playerReady));
        BasicRouterInfo route = new BasicRouterInfo.RouterInfoBuilder().setLinkType(27).setSid("w1").build();
        // liveType is set on the route after it is built. With it, the page shows the category and
        // channel lists.
        route.liveType = "songs";
        assertEquals(0, AppRouterUtil.routerTo(caller, route));
        Activity page = Robolectric.buildActivity(SingleActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        View root = page.getWindow().getDecorView();
        // The test waits until live play info exists, then checks that its sid is the routed
        // channel.
        assertTrue(RouteOpener.waitFor(() -> PlayInfoCenter.getPlayInfo() instanceof WebCastPlayInfo));
        assertEquals("w1", PlayInfoCenter.getPlayInfo().getSid());
        // the lists stay hidden behind the playing channel until the user opens them
        String listed = allTexts(root);
        assertTrue(listed, listed.contains("|Songs|") && listed.contains("|Morning Songs Live|"));
    }

    /** A channel whose program names no source plays each stream from the stream's own source. */
    @Test
    public void aStreamKeepsItsOwnSourceWhenTheProgramNamesNone() throws Exception {
        // The parser is built for TYPE_DETAIL. The reply has one program with no source and one
        // stream whose streamSource is "kids".
        EventResult<?> result = new WebCastPlayInfoParser(WebCastPlayInfoParser.TYPE_DETAIL).handResponse(new JSONObject(
                "{\"status\":200,\"programList\":[{\"sid\":\"w1\",\"title\":\"Morning Songs Live\",\"streams\":[{\"chname\":\"Kids\","
                + "\"streamSource\":\"kids\",\"analysesPlayUrl\":\"http://host/media/p201e1.wav\",\"playlist\":[]}]}]}"));

        assertEquals(200, result.code);
        assertEquals("kids", ((WebCastPlayInfo) result.data).getPlayList().get(0).getSource());
    }

    /**
     * Walks the tree depth first and wraps each TextView's text in | on both sides. A check such
     * as "|Songs|" therefore matches only one whole text.
     */
    private static String allTexts(View view) {
        StringBuilder out = new StringBuilder(view instanceof TextView ? "|" + ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(allTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
