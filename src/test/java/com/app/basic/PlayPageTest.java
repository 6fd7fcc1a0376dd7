/*
 * A single test routes link type 100033 with video p101e2 from a started caller once the player is
 * ready, builds the routed SingleActivity, and waits until PlayInfoCenter holds that vid. It then
 * checks that PlayUtil reports the same vid, that the title is the episode's own, and that the
 * player view has focus so the keys reach it.
 */
package com.app.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.util.PlayUtil;
import com.lib.control.activity.SingleActivity;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PlayPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** Link type 100033 opens the player page, which hands the route's video to the player and gives the player the keys. */
    @Test
    public void playPagePlaysTheRoutedVideo() throws Exception {
        // The start sets the player's activity provider 300 ms late; a user reaches the player after that.
        Activity caller = RouteOpener.startPastLicence();
        assertTrue(RouteOpener.waitFor(RouteOpener::playerReady));
        assertEquals(0, AppRouterUtil.routerTo(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(100033).setLinkValue("p101e2").build()));
        Activity page = Robolectric.buildActivity(SingleActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(RouteOpener.waitFor(() -> PlayInfoCenter.getPlayInfo() != null && "p101e2".equals(PlayInfoCenter.getPlayInfo().getVid())));

        // PlayUtil and PlayInfoCenter are read separately, and both must name the routed video.
        assertEquals("p101e2", PlayUtil.getCurrentVid());
        assertEquals("A Rainy Day", PlayInfoCenter.getPlayInfo().getTitle());
        assertTrue(page.findViewById(R.id.player_view).hasFocus());
    }
}
