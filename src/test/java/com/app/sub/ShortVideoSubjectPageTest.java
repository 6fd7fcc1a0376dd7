package com.app.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.detail.DetailHomeActivity;
import com.lib.control.PageManager;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.telvino.lib.uisdk.focus.FocusNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowUiAutomation;

import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi") // a 1080p TV
public class ShortVideoSubjectPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * The focus search is one for the process: a grid left with focus by an earlier test (FocusGridViewTest's) leaves
     * it searching by distance (a grid restores the search only when it loses focus); this page's remote is tried
     * with the default search, by the view tree.
     */
    @Before
    public void defaultFocusSearch() {
        FocusNavigator.reset();
    }

    @After
    public void closeThePage() {
        PageManager.getInstance().finishCurrentPage();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A short-video subject (page mode 2) opens the subject home, which plays its first item in the small player and
     * shows under it the item's film with the watch-film button; the remote goes left to the player, down to the
     * button, and its OK opens that film's detail page.
     */
    @Test
    public void theWatchFilmButtonOpensTheItemsProgram() throws Exception {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(4).setLinkValue("sub5").build());
        assertTrue(RouteOpener.waitFor(() -> "100005".equals(AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkType"))));
        View button = host.findViewById(R.id.sub_watch_film_btn);
        assertTrue(RouteOpener.waitFor(() -> host.findViewById(R.id.subject_vertical_listview).hasFocus()));
        assertEquals(View.VISIBLE, button.getVisibility());

        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(button.hasFocus());
        press(KeyEvent.KEYCODE_ENTER);
        assertTrue(RouteOpener.waitFor(() -> PageManager.getInstance().getTopRecord().getActivity() instanceof DetailHomeActivity));
        assertEquals("p101", AppRouterUtil.getCurrPageRouteUri().getQueryParameter("sid"));
        PageManager.getInstance().finishCurrentPage();
    }

    /** A key of the remote, as the input system delivers it to the focused window. */
    private static void press(int code) {
        ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
    }
}
