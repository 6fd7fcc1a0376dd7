/*
 * Checks that following a star on the star page writes a record into the kids database under the
 * star's name, and that unfollowing removes it. starPage routes to the star page from a caller
 * activity and builds the SingleActivity the router started. It then waits until the page shows
 * the star's title and its follow-state label. followed() looks the record up by that name. Each
 * click on the follow button is followed by polling until the database agrees.
 */
package com.evlelor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.app.basic.R;
import com.app.cache.KidsDbManager;
import com.app.kids.program.RecordDb;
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

/** The kids database's star table, which the start binds, as the star page keeps its follows there. */
@RunWith(RobolectricTestRunner.class)
public class NormalDatabaseTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    private static View starPage(Activity caller) throws InterruptedException {
        // routerTo must return 0 for the route to count as opened.
        assertEquals(0, AppRouterUtil.routerTo(caller, new BasicRouterInfo.RouterInfoBuilder().setLinkType(69).setSid("s1").setTitle("Mia Chen").build()));
        // Robolectric does not launch started activities, so the intent is taken from the caller's
        // shadow and built by hand.
        View root = Robolectric.buildActivity(SingleActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        // the star, and its follow state once the page's own lookup answered (a press before it is undone by the answer)
        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(root).contains("Mia Chen|") && RouteOpener.texts(root).contains("|关注|")));
        return root;
    }

    private static Object followed() {
        return KidsDbManager.getInstance().getStarAttention("Mia Chen", null);
    }

    /** Followed on the star page, the star is kept where the page looks it up (by name); unfollowed, it goes. */
    @Test
    public void aStarFollowedOnTheStarPageIsKeptUnderItsNameAndUnfollowedGoes() throws Exception {
        // The caller comes from RouteOpener.startPastLicence.
        View page = starPage(RouteOpener.startPastLicence());
        page.findViewById(R.id.star_follow).performClick();
        assertTrue(RouteOpener.waitFor(() -> followed() != null));
        // The stored item carries the sid the page was routed with.
        assertEquals("s1", ((RecordDb.FavoriteItem) followed()).sid);

        // A second click on the same button reverses the follow.
        page.findViewById(R.id.star_follow).performClick();
        assertTrue(RouteOpener.waitFor(() -> followed() == null));
    }
}
