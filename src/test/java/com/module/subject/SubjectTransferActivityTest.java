/*
 * Drives the subject pages on a 1080p TV configuration. Each test opens a subject link (type 4)
 * with openPastLicence, so the licence page has had its turn. It then waits for the route uri's
 * linkType to show which page the subject led on to, and checks texts, focus and routes while
 * sending remote keys through the input system. As the tests assert, sub3 leads to linkType
 * 100006, while sub1 and sub5 lead to 100005. PageManager's stack and the focus search are
 * process-wide, so the page is closed after each test and one test resets the search.
 */
package com.module.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.basic.detail.DetailHomeActivity;
import com.app.sub.R;
import com.hm.playsdk.info.PlayInfoCenter;
import com.lib.control.PageManager;
import com.lib.control.activity.SingleActivity;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.lib.view.widget.NetFocusImageView;
import com.module.subject.activity.GroupSubjectActivity;
import com.telvino.lib.uisdk.focus.FocusNavigator;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowUiAutomation;

import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi") // a 1080p TV
public class SubjectTransferActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * The subject page saves its rows' focus when a later page covers it, and no row takes focus
     * without a screen: close it, so that the next test's page does not cover it.
     */
    @After
    public void closeThePage() {
        PageManager.getInstance().finishCurrentPage();
        // The idle runs the work the finish posted before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSubjectOfSeveralGroupsGoesOnToTheGroupSubject() throws Exception {
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(4).setLinkValue("sub3").build());

        // The subject page routes on by itself, and the current route uri's linkType shows where
        // it went.
        assertTrue(RouteOpener.waitFor(() -> "100006".equals(AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkType"))));
        // the collection's title, and the programs of its first group
        String shown = RouteOpener.texts(host.findViewById(com.lib.hostbusiness.R.id.group_subject_root_layout));
        // texts puts '|' after every text, so "|name|" matches whole titles only.
        assertTrue(shown, shown.contains("|Sea and Song Mix|") && shown.contains("|Ocean Pals|"));
    }

    @Test
    public void aOneGroupSubjectGoesOnToTheSubjectHome() throws Exception {
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(4).setLinkValue("sub1").build());

        assertTrue(RouteOpener.waitFor(() -> "100005".equals(AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkType"))));
        // The subject's own id is carried on to the next page as linkValue.
        assertEquals("sub1", AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkValue"));
        // the subject's first program leads its page
        assertTrue(RouteOpener.texts(host.findViewById(R.id.subject_manager_layout)).contains("Little Fox Tales|"));
    }

    /**
     * The subject home lists all of the subject's programs with the first one focused; the remote moves along
     * them and up to the Save button, which is a button and not the page, and its OK opens the focused program.
     */
    @Test
    public void theSubjectHomeListsItsProgramsForTheRemote() throws Exception {
        // Out of touch mode, views take focus from the remote as on a TV; in touch mode only views
        // focusable in touch mode would.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(4).setLinkValue("sub1").build());
        assertTrue(RouteOpener.waitFor(() -> "100005".equals(AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkType"))));
        View page = host.findViewById(R.id.subject_manager_layout);
        // Waits until focus reaches the first program's card.
        assertTrue(RouteOpener.waitFor(() -> focusedTitle(host).equals("Little Fox Tales")));
        // The titles must appear in this order, with no visible text between them.
        assertTrue(RouteOpener.texts(page), RouteOpener.texts(page).contains("|Little Fox Tales|Panda Bakery|Ocean Pals|Animal Song Parade|"));

        // press idles 500 ms after each key, so focus has moved before the checks.
        press(KeyEvent.KEYCODE_DPAD_UP);
        View save = host.findViewById(R.id.subject_collect_view);
        assertTrue(save.hasFocus());
        // Save must be under a quarter of the page in each dimension: a small button, not a
        // page-sized view holding focus.
        assertTrue(save.getWidth() * 4 < page.getWidth() && save.getHeight() * 4 < page.getHeight());
        // Down goes back to the programs, then right moves to the second one.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Panda Bakery", focusedTitle(host));
        press(KeyEvent.KEYCODE_ENTER);
        assertTrue(RouteOpener.waitFor(() -> PageManager.getInstance().getTopRecord().getActivity() instanceof DetailHomeActivity));
        // The detail page opened is the one for sid p102.
        assertEquals("p102", AppRouterUtil.getCurrPageRouteUri().getQueryParameter("sid"));
        // Closing the detail page here leaves the subject page on top for the @After to close.
        PageManager.getInstance().finishCurrentPage();
    }

    /** The subject home keeps its state when a page covers it while its Save button, not a row, has focus. */
    @Test
    public void theSubjectHomeCoveredWhileItsSaveButtonHasFocusOpensThePage() throws Exception {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(4).setLinkValue("sub1").build());
        assertTrue(RouteOpener.waitFor(() -> focusedTitle(host).equals("Little Fox Tales")));
        // Up moves focus from the first program to Save, so the page gets covered while none of
        // its rows has focus.
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(host.findViewById(R.id.subject_collect_view).hasFocus());

        // Routes from the host itself with a detail link, covering the subject home while Save
        // holds focus. The test passes once the detail page is on top.
        AppRouterUtil.routerTo(host, new BasicRouterInfo.RouterInfoBuilder().setLinkType(1).setLinkValue("p102").build());
        assertTrue(RouteOpener.waitFor(() -> PageManager.getInstance().getTopRecord().getActivity() instanceof DetailHomeActivity));
        PageManager.getInstance().finishCurrentPage();
    }

    /**
     * The collection subject shows its related subjects between the small player and the program list: the
     * small player plays the first group's first program; the remote goes down the subjects (the list follows
     * the focused one), right into the list, where OK plays the related subject's program in the small player, and
     * left back to it.
     */
    @Test
    public void theGroupSubjectsRemoteReachesTheProgramList() throws Exception {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(4).setLinkValue("sub3").build());
        assertTrue(RouteOpener.waitFor(() -> "100006".equals(AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkType"))));
        View nav = host.findViewById(com.lib.hostbusiness.R.id.nav_listview);
        View list = host.findViewById(com.lib.hostbusiness.R.id.programlist_listview);
        View player = host.findViewById(com.lib.hostbusiness.R.id.view_subject_playview_bg);
        // The list of related subjects takes focus first on this page.
        assertTrue(RouteOpener.waitFor(nav::hasFocus));
        // the small player plays the first group's first program
        assertTrue(RouteOpener.waitFor(() -> PlayInfoCenter.getPlayInfo() != null && "p104e1".equals(PlayInfoCenter.getPlayInfo().getSid())));

        // Down moves to the next related subject, and the program list then shows that subject's
        // programs.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(list).startsWith("Little Fox Tales|Panda Bakery|")));
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(list.hasFocus());
        // OK on a list item marks the list selected and plays in the small player instead of
        // opening a page.
        press(KeyEvent.KEYCODE_ENTER);
        assertTrue(list.isSelected());
        // the related subject's program plays in the small player
        assertTrue(RouteOpener.waitFor(() -> PlayInfoCenter.getPlayInfo() != null && "p101e1".equals(PlayInfoCenter.getPlayInfo().getSid())));
        // Left from the list goes to the small player, not back to the subject list.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(player.hasFocus());
    }

    /** The group subject's play-film button, under the small player, opens the playing item's program. */
    @Test
    public void theGroupSubjectsPlayFilmButtonOpensTheItemsProgram() throws Exception {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(4).setLinkValue("sub3").build());
        assertTrue(RouteOpener.waitFor(() -> "100006".equals(AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkType"))));
        assertTrue(RouteOpener.waitFor(host.findViewById(com.lib.hostbusiness.R.id.nav_listview)::hasFocus));
        // From the focused subject list, left reaches the small player and down reaches the
        // play-film button under it.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(host.findViewById(com.lib.hostbusiness.R.id.sub_play_btn).hasFocus());
        press(KeyEvent.KEYCODE_ENTER);
        assertTrue(RouteOpener.waitFor(() -> PageManager.getInstance().getTopRecord().getActivity() instanceof DetailHomeActivity));
        // The detail page opened is the one for sid p104.
        assertEquals("p104", AppRouterUtil.getCurrPageRouteUri().getQueryParameter("sid"));
        PageManager.getInstance().finishCurrentPage();
    }

    /**
     * A short-video subject (page mode 2) opens the subject home, which plays its first item in the small player and
     * shows under it the item's film with the watch-film button; the remote goes left to the player, down to the
     * button, and its OK opens that film's detail page.
     */
    @Test
    public void theShortVideoSubjectsWatchFilmButtonOpensTheItemsProgram() throws Exception {
        // The focus search is one for the process: a grid left with focus by an earlier test (FocusGridViewTest's)
        // leaves it searching by distance (a grid restores the search only when it loses focus); this page's remote
        // is tried with the default search, by the view tree.
        FocusNavigator.reset();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(4).setLinkValue("sub5").build());
        assertTrue(RouteOpener.waitFor(() -> "100005".equals(AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkType"))));
        View button = host.findViewById(R.id.sub_watch_film_btn);
        // On this page the vertical list holds focus first, and the watch-film button is visible
        // from the start.
        assertTrue(RouteOpener.waitFor(() -> host.findViewById(R.id.subject_vertical_listview).hasFocus()));
        assertEquals(View.VISIBLE, button.getVisibility());

        // Left goes to the small player, then down goes to the watch-film button under it.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(button.hasFocus());
        press(KeyEvent.KEYCODE_ENTER);
        assertTrue(RouteOpener.waitFor(() -> PageManager.getInstance().getTopRecord().getActivity() instanceof DetailHomeActivity));
        assertEquals("p101", AppRouterUtil.getCurrPageRouteUri().getQueryParameter("sid"));
        PageManager.getInstance().finishCurrentPage();
    }

    /**
     * The rank subject (page mode 1, sub1) shows its programs' marks: Little Fox Tales the VIP mark (markCode),
     * Panda Bakery the corner mark (tagIconCode).
     */
    @Test
    public void theRankSubjectShowsItsProgramsMarks() throws Exception {
        Activity host = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(4).setLinkValue("sub1").build());
        // Waits on the whole window's texts, so the rows are filled before the marks are read.
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(host.getWindow().getDecorView()).contains("|Little Fox Tales|Panda Bakery|")));
        ViewGroup list = host.findViewById(R.id.subject_multiline_vertical_scroll_view);

        // Row 0 is Little Fox Tales and row 1 is Panda Bakery, in the order the texts showed.
        NetFocusImageView vip = list.getChildAt(0).findViewById(R.id.focus_long_video_view_vip);
        NetFocusImageView corner = list.getChildAt(1).findViewById(R.id.focus_long_video_view_corner_image);
        assertEquals(View.VISIBLE, vip.getVisibility());
        // Only the end of the url is checked, so the check does not depend on the server's
        // address.
        assertTrue(vip.getImageUrl(), vip.getImageUrl().endsWith("/img/tag_vip.png"));
        assertEquals(View.VISIBLE, corner.getVisibility());
        assertTrue(corner.getImageUrl(), corner.getImageUrl().endsWith("/img/tag_new.png"));
    }

    /**
     * The group subject's activity recreated (as after a rotation) finds its subject gone from the cache, which
     * the page's destroy cleared: the page stays up, blank, rather than restoring a page manager it never made.
     */
    @Test
    public void theGroupSubjectRecreatedAfterItsCacheIsClearedStaysUp() throws Exception {
        // Built by hand instead of with openPastLicence, so the ActivityController is kept for
        // recreate.
        Activity caller = RouteOpener.startPastLicence();
        assertEquals(0, AppRouterUtil.routerTo(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(4).setLinkValue("sub3").build()));
        ActivityController<SingleActivity> host = Robolectric.buildActivity(SingleActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        assertTrue(RouteOpener.waitFor(() -> "100006".equals(AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkType"))));

        // recreate destroys and rebuilds the activity, and the destroy clears the subject from the
        // cache before the rebuilt page reads it.
        host.recreate();
        // One second of looper time lets the recreation's posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The group subject page is still the top record, so the rebuilt page neither finished nor
        // failed.
        assertEquals(GroupSubjectActivity.class, PageManager.getInstance().getTopRecord().pageClass);
    }

    /** The title under the focused program's poster, or "" when no program has focus. */
    private static String focusedTitle(Activity host) {
        View focused = host.getWindow().getDecorView().findFocus();
        // The focused view is expected to sit directly in the card, so the title is searched from
        // its parent. Any missing link gives "".
        View card = focused == null ? null : (View) focused.getParent();
        View title = card == null ? null : card.findViewById(R.id.focus_long_video_view_title);
        // A title view that is not a TextView also counts as no title.
        return title instanceof android.widget.TextView ? ((android.widget.TextView) title).getText().toString() : "";
    }

    /** A key of the remote, as the input system delivers it to the focused window. */
    private static void press(int code) {
        // Injected through ShadowUiAutomation, so the key reaches whichever window has focus
        // rather than a chosen activity.
        ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // After each press, 500 ms of looper time runs the focus moves and clicks the key posted.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
    }
}
