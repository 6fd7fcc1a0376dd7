/*
 * Opens a page on a 1280x720 mdpi landscape screen, where one dp is one pixel, and measures a
 * single image to check the scale that the page start applies to the layout.
 */
package com.telvino.lib.uisdk.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lib.account.R;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ScaleUtilTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void restoreTheDesignScale() {
        // ScaleUtil.scale is a static that the page start sets. Putting 1.0 back keeps the shrunk
        // scale from reaching tests that run later in the process.
        ScaleUtil.scale = 1.0;
    }

    /** The pages are laid out for a 1920x1080 design: on a 720p screen the start shrinks them to two thirds. */
    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void aPageDesignedFor1080pIsLaidOutAtTwoThirdsOnA720pScreen() throws Exception {
        Activity login = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(61).build());

        // 700 x 700 in the layout
        assertEquals(467, login.findViewById(R.id.login_desc_img).getWidth());
        assertEquals(467, login.findViewById(R.id.login_desc_img).getHeight());
    }
}
