package com.app.basic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;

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
}
