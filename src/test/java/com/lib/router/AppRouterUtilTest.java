package com.lib.router;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AppRouterUtilTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * The star, tag and player pages open a program's detail with link type 1 and only its sid:
     * the detail page's uri carries that sid, which the detail page reads.
     */
    @Test
    public void detailLinkWithOnlyASidKeepsTheSid() {
        Activity caller = RouteOpener.start();
        assertEquals(0, AppRouterUtil.routerTo(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(1).setSid("p102").build()));
        Uri uri = shadowOf(caller).getNextStartedActivity().getParcelableExtra("uri");
        assertEquals("p102", uri.getQueryParameter("sid"));
    }
}
