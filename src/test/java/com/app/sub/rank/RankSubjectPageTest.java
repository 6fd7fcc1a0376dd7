package com.app.sub.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.app.sub.R;
import com.lib.control.PageManager;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.lib.view.widget.NetFocusImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.ContentServer;

/** The rank subject page: a subject of page mode 1 (sub1), which link type 4 opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi") // a 1080p TV: the page's sizes (LayoutDimens) stay as first loaded in the process
public class RankSubjectPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** The programs carry the catalogue's marks: Little Fox Tales the VIP mark (markCode), Panda Bakery the corner mark (tagIconCode). */
    @Test
    public void theRankSubjectShowsItsProgramsMarks() throws Exception {
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(4).setLinkValue("sub1").build());
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(host.getWindow().getDecorView()).contains("|Little Fox Tales|Panda Bakery|")));
        ViewGroup list = host.findViewById(R.id.subject_multiline_vertical_scroll_view);

        NetFocusImageView vip = list.getChildAt(0).findViewById(R.id.focus_long_video_view_vip);
        NetFocusImageView corner = list.getChildAt(1).findViewById(R.id.focus_long_video_view_corner_image);
        assertEquals(View.VISIBLE, vip.getVisibility());
        assertTrue(vip.getImageUrl(), vip.getImageUrl().endsWith("/img/tag_vip.png"));
        assertEquals(View.VISIBLE, corner.getVisibility());
        assertTrue(corner.getImageUrl(), corner.getImageUrl().endsWith("/img/tag_new.png"));
        PageManager.getInstance().finishCurrentPage();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
