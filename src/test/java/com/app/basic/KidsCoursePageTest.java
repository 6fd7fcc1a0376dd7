/*
 * A single test opens the courses hub through link type 88, past the licence page. It waits until
 * the four tab labels appear next to each other in the given order, then checks that the page on
 * top of PageManager's stack is a KidsCourseActivity, so the route ended on the hub itself.
 */
package com.app.basic;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.app.basic.myCourse.KidsCourseActivity;
import com.lib.control.PageManager;
import com.lib.router.BasicRouterInfo;
import com.lib.router.RouteOpener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class KidsCoursePageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** Link type 88, the user centre's "my courses", opens the courses hub with its tabs. */
    @Test
    public void coursesHubShowsItsTabs() throws Exception {
        // opened after the start's licence page has had its moment (3 s after the refusal), so it stays on top
        Activity page = RouteOpener.openPastLicence(new BasicRouterInfo.RouterInfoBuilder().setLinkType(88).build());
        View root = page.getWindow().getDecorView();

        assertTrue(RouteOpener.waitFor(() -> RouteOpener.texts(root).contains("|All courses|当前课程|My packages|Finished|")));
        assertTrue(PageManager.getInstance().getTopRecord().getActivity() instanceof KidsCourseActivity);
    }
}
