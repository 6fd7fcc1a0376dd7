/*
 * Drives the remote's OK key through a routed page. The test waits for the page's "Go to sleep"
 * choice, sends a centre-key press and release to the activity, and then reads the page's texts
 * and the visibility of its buttons to see that the choice was taken.
 */
package com.telvino.lib.uisdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class KeyUtilTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test in the class, so every page opened here finds the server
        // already started.
        ContentServer.start();
    }

    /**
     * The remote's OK key reaches the pages that compare KeyUtil's code with KEYCODE_ENTER: on the
     * good night page, OK on "Go to sleep" leaves the good night words and their single button.
     */
    @Test
    public void remoteOkChoosesOnTheGoodNightPage() throws Exception {
        Activity page = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(100003).build());
        View root = page.getWindow().getDecorView();
        // The key is sent only after the choice is on screen; a press sent earlier would reach a
        // page that does not show it yet.
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(root).contains("|Go to sleep|")));

        // Both halves of the press are sent, so a page that acts on either key down or key up sees
        // it.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // The page's texts are the failure message, so a failed check shows what the page held
        // instead.
        assertTrue(RouteOpener.texts(root), RouteOpener.texts(root).contains("Good night, sleep well.|"));
        assertEquals(View.GONE, page.findViewById(R.id.view_kids_goodnight_button_first).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.view_kids_goodnight_button_third).getVisibility());
    }
}
