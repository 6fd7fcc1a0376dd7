/*
 * Drives the app under Robolectric from its launcher intent. startHome builds each activity that
 * the previous one started until the home page shows row titles. The tests then walk the view
 * tree, inject remote keys and idle the main looper so that posted work runs. PageManager's page
 * stack, the guide flag and the device login are process-wide, so what one test leaves behind is
 * what the next one starts from.
 */
package com.quadarix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.launcher.activity.LauncherActivity;
import com.app.launcher.data.LauncherInitHelper;
import com.module.snmAuthentication.SNMAuthenticationActivity;
import com.app.launcher.viewpresenter.statusBar.LauncherStusBarView;
import com.lib.app.model.AppConstants;
import com.lib.baseView.rowview.templete.title.RowItemTitleView;
import com.lib.control.PageManager;
import com.lib.control.activity.SingleActivity;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;
import com.lib.util.StorageUtil;
import com.quadarix.android.config2.DeviceLoginHelper;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowUiAutomation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.ContentServer;

/**
 * The program's start, as the manifest sets it going, runs through to the home page and its rows from the
 * server; the box's licence check stays in force. The home page answers the remote: its guide, the rows, and
 * the exit dialog on Back.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the home page is built once a run: its guide and focus are tried at the first start, the exit last
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the whole class, before any activity is built, because
        // the home page's rows come from it.
        ContentServer.start();
    }

    @Test
    public void startShowsTheHomePageThenTheBoxAuthenticationPage() throws Exception {
        // a cold start: activities that earlier tests left open are let go
        while (PageManager.getInstance().getTopActivity() != null) {
            // Unregistering the top record exposes the one below it, and getTopActivity is read
            // again on each pass, so the loop ends only when the stack is empty.
            PageManager.getInstance().unregisterActivity(PageManager.getInstance().getTopActivity());
        }
        // Out of touch mode, focusable views hold focus as they do on a device driven by keys,
        // which the focus checks below rely on.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        List<String> rows = new ArrayList<>();
        // startHome fills rows with the row titles of the page it ends on.
        View home = startHome(rows).getWindow().getDecorView();

        assertEquals(LauncherActivity.class, PageManager.getInstance().getTopRecord().pageClass);
        List<View> views = new ArrayList<>();
        collect(home, views);
        boolean statusBar = false;
        for (View view : views) {
            // The flag is ORed with each view, so it ends true if any view anywhere in the tree is
            // the status bar.
            statusBar |= view instanceof LauncherStusBarView;
        }
        assertTrue(statusBar);
        // The list's text is the failure message, so a failing run shows which titles were found.
        assertTrue(rows.toString(), rows.contains("Cartoons") && rows.contains("Songs"));

        // The first-run guide covers the page and takes the first key; then down and up move across the rows.
        waitForFocus(home);
        assertTrue(LauncherInitHelper.getInstance().isGuideShown());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(LauncherInitHelper.getInstance().isGuideShown());
        // rowOfFocus reads the title just above the focused card's row, so this checks which row
        // holds focus once the guide is gone.
        assertEquals("Cartoons", rowOfFocus(home));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Songs", rowOfFocus(home));
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Cartoons", rowOfFocus(home));

        // The server stand-in does not licence the box, so the box-authentication page follows.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        // Idling the main looper for five simulated seconds lets delayed tasks run, after which
        // the authentication page must head PageManager's records.
        assertEquals(SNMAuthenticationActivity.class, PageManager.getInstance().getTopRecord().pageClass);
    }

    /** The home page opened again, as a route home does (good night's "Go to sleep"), shows its status bar and rows again. */
    @Test
    public void startThenRouteHomeShowsTheHomePageAgain() throws Exception {
        Activity first = startHome(new ArrayList<>());
        // The route must return 0 and must have started an activity, which the next line builds.
        assertEquals(0, AppRouterUtil.routerTo(first, new BasicRouterInfo.RouterInfoBuilder().setLinkType(100004).build()));
        // Robolectric does not launch started activities by itself, so the Intent recorded on the
        // first activity is taken and built as a SingleActivity, which must then host the home
        // page.
        Activity again = Robolectric.buildActivity(SingleActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals(LauncherActivity.class, PageManager.getInstance().getTopRecord().pageClass);
        List<View> views = new ArrayList<>();
        collect(again.getWindow().getDecorView(), views);
        List<String> shown = new ArrayList<>();
        for (View view : views) {
            // The check keeps the status bar itself and the row titles, which are TextViews placed
            // directly in a RowItemTitleView; && binds tighter than ||.
            if (view instanceof LauncherStusBarView || view.getParent() instanceof RowItemTitleView && view instanceof TextView) {
                // The status bar is recorded under the label "status bar", so a single list check
                // covers both kinds of view.
                shown.add(view instanceof TextView ? ((TextView) view).getText().toString() : "status bar");
            }
        }
        assertTrue(shown.toString(), shown.contains("status bar") && shown.contains("Cartoons") && shown.contains("Songs"));
    }

    @Test
    public void theHomePageAsksOnBackAndExitEndsTheApp() throws Exception {
        // started again while the app runs, the start activity brings the home page back
        startHome(new ArrayList<>());
        // Back on the home page must open a dialog; ShadowDialog.getLatestDialog returns the one
        // shown most recently.
        press(KeyEvent.KEYCODE_BACK);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the dialog's buttons are plain views, between which Robolectric moves no focus: Exit is clicked
        List<View> buttons = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), buttons);
        for (View button : buttons) {
            // contentEquals compares the CharSequence text without converting it, and every view
            // titled Exit is clicked.
            if (button instanceof TextView && "Exit".contentEquals(((TextView) button).getText())) {
                button.performClick();
            }
        }
        // ShadowProcess records a killProcess call for this pid, so Exit must end the app's own
        // process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Launched again to clear its task while the app's pages are open, the start activity ends the app. */
    @Test
    public void theStartRelaunchedToClearItsTaskEndsTheApp() throws Exception {
        startHome(new ArrayList<>());
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent with NEW_TASK and CLEAR_TASK reaches the start activity while the
        // pages from startHome are still registered.
        Intent relaunch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // setup takes the activity through create, start and resume in one call.
        Robolectric.buildActivity(StartActivity.class, relaunch).setup();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Robolectric ends no process, so the activity resumed and logged the device in again: that login is let
        // finish and ended, as the end of the process ends it, so that the next start logs in anew.
        RouteOpener.waitFor(() -> StorageUtil.getMemory(AppConstants.PreferenceKeys.DEVICE_LOGIN_OPEN_TIME) != null);
        // The wait above counts the login as finished once DEVICE_LOGIN_OPEN_TIME has a value in
        // StorageUtil's memory store.
        DeviceLoginHelper.getInstance().logout();
    }

    /** Starts the program as the launcher icon does and follows its activities until the home page shows rows. */
    @SuppressWarnings("unchecked")
    private static Activity startHome(List<String> rows) throws Exception {
        // At most 40 rounds run, each idling 100 ms of looper time and sleeping 50 ms of real
        // time, so the search gives up after about 4 s simulated and 2 s real.
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = null;
        // The loop stops as soon as any row title has been collected, so rows holds the titles of
        // the first page that shows some.
        for (int round = 0; round < 40 && rows.isEmpty(); round++) {
            // When the top activity started nothing, next is null and the same activity is scanned
            // again in the next round.
            if (next != null && next.getComponent() != null) {
                // The class name comes from the intent's component and is loaded by reflection,
                // hence the unchecked cast.
                top = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                        .setup().get();
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // The real sleep gives time to work done outside the main looper, such as fetching
            // rows from the server.
            Thread.sleep(50);
            // top is set here only if the first round had a launch intent with a component.
            next = shadowOf(top).getNextStartedActivity();
            List<View> views = new ArrayList<>();
            collect(top.getWindow().getDecorView(), views);
            for (View view : views) {
                // Row titles are recognised as TextViews whose parent is a RowItemTitleView.
                if (view.getParent() instanceof RowItemTitleView && view instanceof TextView) {
                    rows.add(((TextView) view).getText().toString());
                }
            }
        }
        // The last activity built is returned even when no rows were found; the callers'
        // assertions then fail.
        return top;
    }

    private static void waitForFocus(View home) {
        // Polls for up to 20 × 50 ms = 1 s of looper time, stopping once any view under home holds
        // focus; if none does, nothing fails here.
        for (int i = 0; i < 20 && home.findFocus() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The title of the row that holds the focused card. */
    private static String rowOfFocus(View home) {
        View card = home.findFocus();
        // The focused card's parent is its row, and the row's parent is the list that holds titles
        // and rows alike. This relies on each row directly following its title: a row at index 3
        // takes its title from index 2.
        ViewGroup list = (ViewGroup) card.getParent().getParent();
        ViewGroup title = (ViewGroup) list.getChildAt(list.indexOfChild((View) card.getParent()) - 1);
        return ((TextView) title.getChildAt(0)).getText().toString();
    }

    /** A key of the remote, as the input system delivers it to the focused window. */
    private static void press(int code) {
        // A down and an up event make one full press, sent to the focused window as a real key
        // would be.
        ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Idling after the press lets the handlers posted by the key run before the caller checks
        // focus.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private static void collect(View view, List<View> views) {
        // The parent is added before its children, so the list is a depth-first walk in tree
        // order.
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
