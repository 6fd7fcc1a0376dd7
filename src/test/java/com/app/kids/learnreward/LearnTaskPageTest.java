/*
 * Opens the learn task page through link type 87 after CourseTaskManager has been emptied. It
 * checks that the page fetches today's task from ContentServer and shows it without raising a
 * dialog. The page is opened past the licence turn so its player can run.
 */
package com.app.kids.learnreward;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.hm.playsdk.request.CourseTaskManager;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LearnTaskPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** Link type 87 opened before today's task is loaded fetches it and shows it, with no request-error dialog. */
    @Test
    public void todaysTaskNotYetLoadedIsFetchedAndShownWithNoErrorDialog() throws Exception {
        CourseTaskManager.getInstance().reset(); // a fresh process: no task loaded by an earlier test
        // past the licence turn, as the page's player needs the player's activity
        View root = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(87).build()).getWindow().getDecorView();

        // The bars make the check match exactly the text Today's task: 6, not a longer number that
        // begins with 6.
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(root).contains("|Today's task: 6|")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog was ever shown, so both no dialog and a dismissed
        // dialog pass.
        assertFalse(dialog != null && dialog.isShowing());
    }
}
