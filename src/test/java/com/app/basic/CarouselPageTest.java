package com.app.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.impl.cycle.util.CyclePlayUtil;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo;
import com.hm.playsdk.info.impl.cycle.define.CyclePlayInfo;
import com.lib.control.activity.SingleActivity;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.lib.service.Logger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class CarouselPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Link type 7 (rewritten to 84) opens the carousel on the routed channel: of the channel's day
     * schedule it takes the item on air now and hands that item's media to the player, to start as
     * far into it as the item has been on air (its items are ten minutes long); the media player
     * gets that media.
     */
    @Test
    public void carouselPlaysTheChannelsCurrentItem() throws Exception {
        List<DataSource> prepared = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            prepared.add(source);
            return new ShadowMediaPlayer.MediaInfo(600000, 100);
        });
        Activity page = open("cartoon").get();
        CyclePlayInfo channel = (CyclePlayInfo) PlayInfoCenter.getPlayInfo();
        assertEquals("cartoon", channel.playChannelSid);
        CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM item = channel.curPlayItem;
        String now = new SimpleDateFormat("HH:mm").format(Logger.getInstance().getCurrentTime());
        assertTrue(item.beginTime + " " + now, item.beginTime.compareTo(now) <= 0 && (item.endTime.isEmpty() || now.compareTo(item.endTime) <= 0));
        assertTrue(String.valueOf(item.seekTime), item.seekTime >= 0 && item.seekTime <= 600);
        // the device makes the player's surface
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.surface(page.getWindow().getDecorView()) != null));
        SurfaceView surface = RouteOpener.surface(page.getWindow().getDecorView());
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue("prepared", RouteOpener.waitFor(() -> !prepared.isEmpty()));
        assertEquals(DataSource.toDataSource("http://" + ContentServer.start() + "/media/" + item.getSid() + ".wav"), prepared.get(0));
    }

    /** The carousel opened without a channel goes back to the channel that was played last. */
    @Test
    public void carouselWithoutAChannelResumesTheLastPlayedOne() throws Exception {
        open("song").pause().stop().destroy();

        open("");
        assertEquals("song", ((CyclePlayInfo) PlayInfoCenter.getPlayInfo()).playChannelSid);
    }

    /** The switch to the next channel (as when one fails to play) stays in the group and keeps its group code. */
    @Test
    public void nextChannelKeepsTheGroupCode() throws Exception {
        open("cartoon");
        CyclePlayInfo channel = (CyclePlayInfo) PlayInfoCenter.getPlayInfo();
        String groupCode = channel.groupCode;
        CyclePlayUtil.switchNextChannel();
        assertEquals("song", channel.playChannelSid);
        assertEquals(groupCode, channel.groupCode);
    }

    /** The program started, then the carousel routed (link type 7) on the channel, until its current item has its media. */
    private static ActivityController<SingleActivity> open(String channel) throws Exception {
        Activity caller = RouteOpener.startPastLicence();
        assertTrue(RouteOpener.waitFor(RouteOpener::playerReady));
        assertEquals(0, AppRouterUtil.routerTo(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(7).setLinkValue(channel).build()));
        ActivityController<SingleActivity> page = Robolectric.buildActivity(SingleActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        assertTrue(RouteOpener.waitFor(() -> PlayInfoCenter.getPlayParams() != null && PlayInfoCenter.getPlayParams().getItems() != null
                && !PlayInfoCenter.getPlayParams().getItems().isEmpty()));
        return page;
    }
}
