/*
 * Tests of the good night page, link type 100003, against the ContentServer. The first test opens
 * the page past the licence page, checks its texts, and follows which button's text is white as
 * focus moves right. The second routes from a started caller, presses right and then enter to pick
 * "Bedtime songs", and reads the outcome from PlayInfoCenter, the current route and the play list
 * helper. Both tests poll with RouteOpener.waitFor because the page fills in asynchronously.
 */
package com.app.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.hm.playsdk.info.PlayInfoCenter;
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
public class GoodNightPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Link type 100003, where a page sends the user while viewing is forbidden, opens the good
     * night page: its words and its three choices, the first one lit; right lights the next.
     */
    @Test
    public void goodNightPageOffersItsChoices() throws Exception {
        Activity page = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100003).build());
        View root = page.getWindow().getDecorView();
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(root)
                .contains("It is late. Time to rest your eyes.|Go to sleep|Bedtime songs|Watch a little more|")));
        // White text marks the lit button, and before any key is pressed it must be the first one.
        assertEquals(Color.WHITE, buttonText(page, R.id.view_kids_goodnight_button_first).getCurrentTextColor());

        // One right press, down and up, must move the light. The first button must then lose its
        // white text.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(Color.WHITE, buttonText(page, R.id.view_kids_goodnight_button_second).getCurrentTextColor());
        assertTrue(Color.WHITE != buttonText(page, R.id.view_kids_goodnight_button_first).getCurrentTextColor());
    }

    /**
     * "Bedtime songs" plays a random song of the good night list: the player page (100033) gets the song's video
     * and the rest of the list to play on.
     */
    @Test
    public void bedtimeSongsPlaysASongOfTheGoodNightList() throws Exception {
        // The test waits for the player to be ready before routing, since the chosen song is
        // handed to the player page.
        Activity caller = RouteOpener.startPastLicence();
        assertTrue(RouteOpener.waitFor(RouteOpener::playerReady));
        assertEquals(0, AppRouterUtil.routerTo(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(100003).build()));
        Activity page = Robolectric.buildActivity(SingleActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(page.getWindow().getDecorView()).contains("|Bedtime songs|")));

        // Starting on the lit first button, right moves to "Bedtime songs" and enter chooses it.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER}) {
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // The song is random, so any vid of the form p201 or p202, then e, then one digit is
        // accepted, such as p202e3, instead of one fixed id.
        assertTrue(RouteOpener.waitFor(() -> PlayInfoCenter.getPlayInfo() != null && PlayInfoCenter.getPlayInfo().getVid() != null
                && PlayInfoCenter.getPlayInfo().getVid().matches("p20[12]e\\d")));
        // The route of the current page must be the player page's link type.
        assertEquals("100033", AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkType"));
        // The play list helper must hold 5 items: the chosen song together with the rest of the
        // good night list the server returns.
        assertEquals(5, PlayInfoCenter.getPlayListHelper().getTotalCount());
    }

    /**
     * Reads the label inside the given button, so each colour check looks at that button's own
     * text.
     */
    private static TextView buttonText(Activity page, int button) {
        return page.findViewById(button).findViewById(R.id.view_kids_goodnight_item_text);
    }
}
