package com.app.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.app.basic.vod.normal.ProgramPlayListHelper;
import com.lib.app.model.AppConstants;
import com.lib.baseView.widget.FocusExtGridView;
import com.lib.bilog.BiLogHelper;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.lib.view.widget.NetFocusImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class VodPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Link type 17 with "site_kids" opens the VOD channel: the site tree of content type kids
     * fills the left list with its sites, and the first site's programs fill the right, with no
     * "nothing here" over them.
     */
    @Test
    public void vodChannelShowsItsSitesAndTheFirstSitesPrograms() throws Exception {
        Activity page = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(17).setLinkValue("site_kids").build());
        View root = page.getWindow().getDecorView();
        assertTrue(RouteOpener.texts(root), RouteOpener.waitFor(() -> RouteOpener.texts(root).contains("|Cartoons|Songs|English|")));
        assertTrue(RouteOpener.texts(root), RouteOpener.waitFor(() -> RouteOpener.texts(root).contains("|Little Fox Tales|Panda Bakery|")));
        assertFalse(page.findViewById(R.id.view_right_error_view).isShown());
    }

    /**
     * The channel's tiles show their marks as the tag settings draw them: Little Fox Tales (markCode
     * vip) its VIP mark, Panda Bakery (tagIconCode new) its corner mark.
     */
    @Test
    public void vodTilesShowTheirVipAndCornerMarks() throws Exception {
        Activity page = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(17).setLinkValue("site_kids").build());
        View root = page.getWindow().getDecorView();
        assertTrue(RouteOpener.texts(root), RouteOpener.waitFor(() -> RouteOpener.texts(root).contains("|Little Fox Tales|Panda Bakery|")));
        ViewGroup grid = RouteOpener.first(root, FocusExtGridView.class);
        NetFocusImageView vip = grid.getChildAt(0).findViewById(R.id.focus_long_video_view_vip);
        NetFocusImageView corner = grid.getChildAt(1).findViewById(R.id.focus_long_video_view_corner_image);
        assertTrue(vip.getImageUrl(), vip.isShown() && String.valueOf(vip.getImageUrl()).endsWith("/img/tag_vip.png"));
        assertTrue(corner.getImageUrl(), corner.isShown() && String.valueOf(corner.getImageUrl()).endsWith("/img/tag_new.png"));
    }

    /** The live channel lists its webcasts as live cards: Morning Songs Live's card shows its host, Tom Rivers, over its title. */
    @Test
    public void liveCardShowsTheWebcastsHost() throws Exception {
        Activity page = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(17).setLinkValue("site_webcast").build());
        View root = page.getWindow().getDecorView();
        assertTrue(RouteOpener.texts(root), RouteOpener.waitFor(() -> RouteOpener.texts(root).contains("|Tom Rivers|Morning Songs Live|")));
    }

    /** A live card that showed a reserved upcoming webcast, reused for one not reserved, no longer shows the reserved badge. */
    @Test
    public void aReusedLiveCardDropsTheReservedBadge() throws Exception {
        Activity page = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(17).setLinkValue("site_webcast").build());
        View root = page.getWindow().getDecorView();
        assertTrue(RouteOpener.texts(root), RouteOpener.waitFor(() -> RouteOpener.texts(root).contains("|Tom Rivers|Morning Songs Live|")));
        FocusExtGridView grid = RouteOpener.first(root, FocusExtGridView.class);
        AppConstants.RouterInfo live = (AppConstants.RouterInfo) grid.getAdapter().getItem(0);
        live.linkType = 27;
        live.startTime = System.currentTimeMillis() + 3_600_000;
        live.reserved = true;
        View card = grid.getAdapter().getView(0, null, grid);
        live.reserved = false;
        NetFocusImageView corner = grid.getAdapter().getView(0, card, grid).findViewById(R.id.focus_live_item_view_corner_image);
        assertNull(corner.getDrawable());
    }

    /** A tab click reported without route info is logged, and the channel page records its tab. */
    @Test
    public void tabClickWithoutRouteInfoRecordsTheTab() throws Exception {
        RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(17).setLinkValue("site_kids").build());
        BasicTrackReporter.reportTabClick("cartoons", "Cartoons", 0, null);
        assertEquals("cartoons", BiLogHelper.getInstance().getTopPage().pageTab);
    }

    /** A link value without an underscore names no content type: the channel page still opens, on the default type. */
    @Test
    public void vodChannelOpensForALinkValueWithoutAContentType() throws Exception {
        Activity page = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(17).setLinkValue("kids").build());
        assertTrue(page.findViewById(R.id.poster_left_view).isShown());
    }

    /**
     * A play list for a site whose list is not loaded yet (Songs, while Cartoons shows) is made
     * with its totals unknown, though the list info holds the shown site's entry.
     */
    @Test
    public void playListOfASiteNotLoadedYetHasNoTotals() throws Exception {
        Activity page = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(17).setLinkValue("site_kids").build());
        View root = page.getWindow().getDecorView();
        assertTrue(RouteOpener.texts(root), RouteOpener.waitFor(() -> RouteOpener.texts(root).contains("|Little Fox Tales|Panda Bakery|")));
        AppConstants.ChannelRecord.ChannelEntry songs = new AppConstants.ChannelRecord.ChannelEntry();
        songs.siteCode = "song";
        songs.contentType = "kids";
        assertEquals(-1, new ProgramPlayListHelper(page, songs).getTotalCount());
    }
}
